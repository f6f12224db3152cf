/*
 * Feeds the operator picker's RecyclerView. onCreateViewHolder inflates list_item_operator rows
 * without attaching them to the parent and wraps each in an OperatorViewHolder. onBindViewHolder
 * casts the holder back to that type and looks up the operator at the row position in
 * operatorManager.operators.
 */
package app.login.operator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.operator.OperatorManager
import com.symerex.client.connect.core.ui.TextViewEx
import com.symerex.client.connect.mobile.login.OperatorSelectedListener

class OperatorListAdapter(val operatorManager: OperatorManager, onOperatorSelectedListener: OperatorSelectedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return 0
    }

    inner class OperatorViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        viewHolder as OperatorViewHolder
        operatorManager.operators[i]
        throw NullPointerException()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Passing false leaves attaching the row to RecyclerView itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_operator, parent, false)
        val viewHolder = OperatorViewHolder(view)
        view.findViewById<View>(2131428403) as TextViewEx
        return viewHolder
    }


}
