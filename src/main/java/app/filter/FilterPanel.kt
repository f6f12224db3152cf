/*
 * Drives the slide-in EPG filter list inside a TransitionOverlayLayout. `show` fills a
 * RecyclerView from EpgStateHolder's filters, attaches an ActionClickListener in mode 0 to each
 * row, and scrolls to and focuses the selected filter. `hide` slides the list out or removes it at
 * once, and clears the selected filter in either case. FilterAnimationListener finishes an
 * animated hide, while ActionClickListener reads `host` to navigate after a filter is picked.
 */
package app.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.ActionDispatcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.core.epg.LiveFilter
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.tv.live.TransitionOverlayLayout

class FilterPanel(layout: TransitionOverlayLayout)
{
    /**
     * This works as a one-shot focus request. Any value of 0 or more makes the next row bound take
     * focus, and binding resets it to -1.
     */
    var pendingFocusIndex: Int = -1
    var host: ActionDispatcher? = null
    val context: Context = layout.context
    val exitAnimation: Animation
    val filterContainer: LinearLayout
    val filterList: RecyclerView
    val openAnimation: Animation

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    init
    {
        filterContainer = layout.findViewById(R.id.filterContainer)
        filterList = layout.findViewById(R.id.filterList)
        openAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left)
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left)
        // Hiding with animation depends on this listener, since it sets the container to GONE when
        // the animation ends.
        exitAnimation.setAnimationListener(FilterAnimationListener(this))
    }

    fun hide(animate: Boolean)
    {
        if (animate)
        {
            filterContainer.startAnimation(exitAnimation)
        } else
        {
            filterContainer.visibility = View.GONE
        }
        // The selection is cleared even when the animation is still running.
        EpgStateHolder.getInstance().selectedFilter = null
    }

    @Suppress("DEPRECATION")
    fun show(animate: Boolean)
    {
        if (animate)
        {
            filterContainer.startAnimation(openAnimation)
        }
        // The container becomes visible at once. The open animation, if started, plays on the
        // visible view.
        filterContainer.visibility = View.VISIBLE
        val state = EpgStateHolder.getInstance()
        // The adapter captures this list and `state` when `show` runs, so filters added to the
        // holder later are not shown until `show` is called again.
        val list: List<LiveFilter> = state.filters
        filterList.adapter = object : RecyclerView.Adapter<FilterViewHolder>()
        {
            override fun getItemCount(): Int
            {
                return list.size
            }

            override fun onBindViewHolder(holder: FilterViewHolder, position: Int)
            {
                val itemView: View = holder.itemView

                (itemView as TextView).text = list[position].display_name
                itemView.contentDescription = AppManager.getDependencyProvider()
                        .getLocalizedStrings().format(R.string.epg_filter_description_label, list[position].display_name)
                itemView.nextFocusUpId = View.NO_ID
                itemView.nextFocusDownId = View.NO_ID

                // The first row points focus-up at itself and the last row points focus-down at
                // itself, so D-pad focus stays inside the list. A one-row list gets both.
                if (position == 0)
                {
                    itemView.nextFocusUpId = itemView.getId();
                }

                if (position == list.size - 1)
                {
                    itemView.nextFocusDownId = itemView.getId();
                }

                // The focus goes to whichever row binds first after the flag is set.
                if (pendingFocusIndex >= 0)
                {
                    pendingFocusIndex = -1;
                    itemView.requestFocus();
                    TimeFormatter.announceFocus(itemView);
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                    FilterViewHolder
            {
                val view: View = LayoutInflater.from(context).inflate(
                    R.layout.view_epg_filter_item,
                    parent, false
                )
                val filterViewHolder = FilterViewHolder(view)
                view.setOnClickListener(
                    ActionClickListener(
                        filterViewHolder,
                        list,
                        state,
                        this@FilterPanel,
                        0
                    )
                )
                return filterViewHolder
            }
        }
        filterList.setLayoutManager(LinearLayoutManager(filterList.context, LinearLayoutManager.VERTICAL, false))
        // With no selection, the list scrolls to the top and the list itself takes focus.
        // Otherwise, focus is deferred to binding through `pendingFocusIndex`.
        val selected = state.selectedFilter
        if (selected == null)
        {
            filterList.scrollToPosition(0)
            filterList.requestFocus()
        }
        else
        {
            val index = EpgStateHolder.getInstance().filters.indexOf(selected)
            if (index >= 0)
            {
                filterList.scrollToPosition(index)
            }
            // This is set even when `indexOf` returns -1, which leaves no focus request pending.
            pendingFocusIndex = index
        }
    }
}
