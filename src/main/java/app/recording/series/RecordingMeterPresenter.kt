/*
 * Binds the Leanback row at the top of the manage-recordings screen: a usage meter, four tab views
 * and a profile row, all held by RecordingMeterViewHolder. createRowViewHolder inflates and sizes
 * the view. onBindRowViewHolder reads the RecordingsTabState carried by a RecordingMeterRow and
 * fills the meter only for a fixed quota. It then attaches focus listeners that receive this
 * presenter, and calls updateTabFocus to set each tab's selection, visibility and left/right focus
 * chain. focusedTab and lastUsedTime live on the presenter rather than on a row, so every row
 * bound by one presenter shares them. With TalkBack on, the bind also rewires up/down focus among
 * the tabs, the profile row and the meter.
 */
package app.recording.series

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.facebook.drawee.view.SimpleDraweeView
import app.disk.LocalizedStrings
import app.tv.filter.FilterFocusListener
import app.tv.focus.FocusChangeHandler
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.recordings.RecordingUsageSummaryHelper
import com.symerex.client.util.StringUtils

class RecordingMeterPresenter : RowPresenter() {
    /**
     * Looks up every child view once, when the holder is created, so each rebind only sets values;
     * the layout must contain all eleven ids or construction fails.
     */
    class RecordingMeterViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        val usageRow: LinearLayout = view.findViewById(R.id.usageMeterLayout)
        val progressBar: ProgressBar = view.findViewById(R.id.usageMeterProgressBar)
        val secondaryText: TextView = view.findViewById(R.id.usageMeterSecondaryText)
        val primaryText: TextView = view.findViewById(R.id.usageMeterPrimaryText)
        val firstTab: TextView = view.findViewById(R.id.recordingMeterFirstTab)
        val secondTab: TextView = view.findViewById(R.id.recordingMeterSecondTab)
        val thirdTab: TextView = view.findViewById(R.id.recordingMeterThirdTab)
        val fourthTab: TextView = view.findViewById(R.id.recordingMeterFourthTab)
        val profileImage: SimpleDraweeView = view.findViewById(R.id.profileAvatarImageView)
        val profileRow: LinearLayout = view.findViewById(R.id.profileLayout)
        val spacer: View = view.findViewById(R.id.spacer_view3)
    }

    /**
     * Row item this presenter expects; recordsState must be assigned before binding, since reading
     * an unset lateinit throws.
     */
    class RecordingMeterRow : Row() {
        lateinit var recordsState: RecordingsTabState
    }

    val strings: LocalizedStrings = AppManager.dependencies.localizedStrings
    /**
     * Tab number 1–4 that updateTabFocus marks as selected; its start value 0 selects none of
     * them.
     */
    @JvmField var focusedTab = 0
    /**
     * time_used from the last bound summary, compared on the next bind to decide whether the bar
     * animates.
     */
    var lastUsedTime = 0L

    override fun createRowViewHolder(container: ViewGroup): RowPresenter.ViewHolder {

        // With a null header presenter, RowPresenter adds no header view around this row.
        headerPresenter = null
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.d_3_manage_recordings_meter, container, false)
        // Width comes from the cell-width dimension and height fills the parent; getDimension
        // returns a float that toInt truncates.
        val params = ViewGroup.LayoutParams(
            view.resources.getDimension(R.dimen.d_3_manage_recordings_cell_width)
                .toInt(), ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.layoutParams = params
        val padding = view.resources.getDimension(R.dimen.d_3_manage_recordings_padding_2x)
            .toInt()
        // Only the left padding is replaced, with the doubled padding dimension; the other three
        // sides keep the layout's values.
        view.setPadding(padding, view.paddingTop, view.paddingRight, view.paddingBottom)
        return RecordingMeterViewHolder(view)
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any?) {

        // A null item throws the IllegalStateException; an item of another type fails the cast
        // with ClassCastException.
        val data = item as RecordingMeterRow? ?: throw IllegalStateException("No Recording Meter Row data provided.")
        val vh = holder as RecordingMeterViewHolder
        val context = vh.view.context
        val tabState = data.recordsState
        val recordingsData = tabState.recordingsData

        // The usage meter is only shown for a fixed recording quota
        val displayUsage = RecordingManager.quotaType == QuotaType.FIXED

        val usageRow: LinearLayout = vh.usageRow
        val progressBar: ProgressBar = vh.progressBar
        val secondaryText: TextView = vh.secondaryText
        val primaryText: TextView = vh.primaryText
        if (displayUsage) {
            usageRow.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            progressBar.scaleY = 2.5f
            val summary = recordingsData.recordingUsageSummary

            val timeUsed = recordingsData.usedHours
            val allotedHours = recordingsData.allottedHours
            // Zero-usage color when the summary has no allotted time, primary color otherwise; the
            // same color tints both the bar and the hours-used text.
            val usageColor =
                if (!RecordingUsageSummaryHelper.hasAllottedTime(summary)) ClientUtils.getColorCompat(
                    context, R.color.d_3_zero_usage_color
                ) else ClientUtils.getColorCompat(
                    context, R.color.d_3_primary
                )
            // Without allotted time neither max nor progress is set here. Otherwise max is
            // time_alloted and the animation runs progress from 0 to time_used, e.g. max 120 and
            // used 30 leave the bar a quarter full.
            if (RecordingUsageSummaryHelper.hasAllottedTime(summary)) {
                progressBar.max = summary.time_alloted.toInt()
                progressBar.progressTintList = ColorStateList.valueOf(usageColor)
                val timeUsedFloat = summary.time_used.toFloat()
                val usageAnim = MeterProgressAnimation()
                usageAnim.progressBar = progressBar
                usageAnim.targetProgress = timeUsedFloat
                // A changed time_used animates over 1500 ms; an unchanged one keeps Animation's
                // default duration of 0, so the bar jumps straight to its target on a rebind.
                if (summary.time_used != lastUsedTime) {
                    usageAnim.duration = 1500L
                }
                progressBar.startAnimation(usageAnim)
            }
            // Stored even when nothing was animated, so the next bind compares against this
            // summary.
            lastUsedTime = summary.time_used
            // The labels use the helper's usedHours and allottedHours, while the bar uses the
            // summary's raw time_used and time_alloted.
            val primaryLabel = strings.format(R.string.d_3_hours_used, timeUsed)
            primaryText.text = primaryLabel
            primaryText.setTextColor(usageColor)
            val secondaryLabel = strings.format(R.string.d_3_hours_total, allotedHours)
            secondaryText.text = secondaryLabel
            usageRow.contentDescription = strings.format(
                R.string.d_3_usage_text_talkback, timeUsed, allotedHours
            )
        } else {
            usageRow.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
        val firstTabShorter: TextView = vh.firstTab
        // Each tab gets its own focus listener, which receives this presenter, the tab state and
        // the holder; the second tab's FilterFocusListener also takes 1.
        firstTabShorter.onFocusChangeListener = FirstFocusListener(this, tabState, vh)

        val secondTabRecordings: TextView = vh.secondTab
        secondTabRecordings.onFocusChangeListener = FilterFocusListener(this, tabState, vh, 1)

        val thirdTabDidNotRecordAirReleasedSoon: TextView = vh.thirdTab
        thirdTabDidNotRecordAirReleasedSoon.onFocusChangeListener = ThirdFocusListener(this, tabState, vh)

        val fourthTabTrashcan: TextView = vh.fourthTab
        fourthTabTrashcan.onFocusChangeListener = FourthFocusListener(this, tabState, vh)

        val autoTabSortByDate: LinearLayout = vh.profileRow
        // Nothing in the profile row is set when there is no active profile.
        if (tabState.profile != null) {
            ProfileAvatarManager.loadAvatar(tabState.profile, vh.profileImage, false, null)
            // The description is the current-profile string, with {PROFILE_NAME} paired to the
            // nickname, joined with the profile hint string.
            autoTabSortByDate.contentDescription = StringUtils.join(
                strings.formatWithReplacements(
                    R.string.d_3_talkback_current_profile, ImmutableMap.of(tabState.profile!!.user_nick_name, "{PROFILE_NAME}")
                ), strings.getString(R.string.d_3_manage_recordings_profile_talkback)
            )
        }

        // The row's first focus (the grid's, once the D-pad is in use) goes on to the tab shown, which a link may have picked
        (vh.view as ViewGroup).descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        vh.view.isFocusable = true
        // selectedTab is 1-based and must lie in 1..4: e.g. 3 gives index 2, the third tab, while
        // any other value throws IndexOutOfBoundsException when the row gains focus.
        vh.view.setOnFocusChangeListener { _, focused -> if (focused) listOf(vh.firstTab, vh.secondTab, vh.thirdTab, vh.fourthTab)[tabState.selectedTab - 1].requestFocus() }

        updateTabFocus(vh)
        if (AppManager.dependencyProvider.getAccessibilityHelper().isTalkBackEnabled()) {

            // With TalkBack on, the row itself can't take focus, so focus on the row never
            // triggers the redirect above and moves directly between the tabs, the profile row and
            // the meter.
            vh.view.isFocusable = false

            firstTabShorter.nextFocusUpId = autoTabSortByDate.id
            // When the meter is hidden, these point at the view itself, which keeps focus from
            // leaving in that direction.
            secondTabRecordings.nextFocusUpId = if (usageRow.visibility == View.VISIBLE) usageRow.id else secondTabRecordings.id
            fourthTabTrashcan.nextFocusDownId = if (usageRow.visibility == View.VISIBLE) usageRow.id else fourthTabTrashcan.id
            autoTabSortByDate.isFocusable = true
            // The meter can take focus only while it is shown, i.e. only under a fixed quota.
            usageRow.isFocusable = progressBar.visibility == View.VISIBLE
            // Pressing up from the profile row or from the meter leaves focus where it is.
            autoTabSortByDate.nextFocusUpId = autoTabSortByDate.id
            usageRow.nextFocusUpId = usageRow.id
            // One handler instance, built with argument 2, serves both the profile row and the
            // meter.
            val focusChangeHandler = FocusChangeHandler(this, vh, 2)
            autoTabSortByDate.onFocusChangeListener = focusChangeHandler
            usageRow.onFocusChangeListener = focusChangeHandler
        }
    }

    /**
     * Marks the tab equal to focusedTab as selected, shows the third tab only with DND tagging and
     * the fourth only with soft delete enabled, then links right/left focus so D-pad moves skip
     * hidden tabs and stop at the last visible one.
     */
    fun updateTabFocus(vh: RecordingMeterViewHolder) {

        val secondTabIsSelected = focusedTab == 2
        val firstTabIsSelected = focusedTab == 1
        val thirdTabIsSelected = focusedTab == 3
        val fourthTabIsSelected = focusedTab == 4
        if (ClientUtils.isDndTaggingEnabled()) {
            vh.thirdTab.visibility = View.VISIBLE
            vh.thirdTab.isSelected = thirdTabIsSelected
            vh.thirdTab.isFocusable = true
        } else {
            // The spacer is hidden together with the third tab.
            vh.thirdTab.visibility = View.GONE
            vh.spacer.visibility = View.GONE
        }
        if (ClientUtils.isSoftDeleteEnabled()) {
            vh.fourthTab.visibility = View.VISIBLE
            vh.fourthTab.isSelected = fourthTabIsSelected
            vh.fourthTab.isFocusable = true
        } else vh.fourthTab.visibility = View.GONE

        vh.secondTab.isSelected = secondTabIsSelected
        vh.secondTab.isFocusable = true
        vh.firstTab.isSelected = firstTabIsSelected
        vh.firstTab.isFocusable = true

        val isThirdTabVisible = vh.thirdTab.visibility == View.VISIBLE
        val isFourthTabVisible = vh.fourthTab.visibility == View.VISIBLE
        // Third shown, fourth hidden: second→third and third→itself. Only fourth shown:
        // second→fourth and fourth→itself. Neither shown: second→itself. When both are shown, the
        // third tab's right target and the fourth's left target are not set here.
        if (isThirdTabVisible) {
            vh.secondTab.nextFocusRightId = vh.thirdTab.id
            vh.thirdTab.nextFocusLeftId = vh.secondTab.id
            if (!isFourthTabVisible)
                vh.thirdTab.nextFocusRightId = vh.thirdTab.id
        } else if (isFourthTabVisible) {
            vh.secondTab.nextFocusRightId = vh.fourthTab.id
            vh.fourthTab.nextFocusLeftId = vh.secondTab.id
            vh.fourthTab.nextFocusRightId = vh.fourthTab.id
        } else
            vh.secondTab.nextFocusRightId = vh.secondTab.id
    }

    /**
     * Drives the bar from 0 to targetProgress; progressBar must be assigned before the animation
     * starts.
     */
    inner class MeterProgressAnimation : Animation() {
        lateinit var progressBar: ProgressBar
        var targetProgress = 0.0f
        override fun applyTransformation(
            interpolatedTime: Float, t: Transformation
        ) {
            super.applyTransformation(interpolatedTime, t)
            // Progress is linear in interpolatedTime and truncated to Int: a target of 90 at
            // interpolatedTime 0.5 gives progress 45.
            val delta: Float = (targetProgress - 0.0f) * interpolatedTime + 0.0f
            progressBar.progress = delta.toInt()
        }
    }
}
