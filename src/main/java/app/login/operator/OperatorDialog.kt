/*
 * Shows the operator list in a dialog that cannot be dismissed by the user. The list's adapter
 * receives the manager and the selection listener, so choosing a row is reported through that
 * listener.
 */
package app.login.operator

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.operator.OperatorManager
import app.ui.util.BaseDialog
import com.symerex.client.connect.mobile.login.OperatorSelectedListener

class OperatorDialog(context: Context, val operatorManager: OperatorManager, val operatorListener: OperatorSelectedListener) : BaseDialog(context, R.style.AppDialog) {

    lateinit var operatorRecyclerView: RecyclerView

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_operator)
        operatorRecyclerView = findViewById(R.id.operator_recycler_view)
        // The listener goes to the adapter rather than the dialog, so selection handling lives
        // with the rows.
        operatorRecyclerView.adapter = OperatorListAdapter(this.operatorManager, this.operatorListener)
        this.operatorRecyclerView.layoutManager = LinearLayoutManager(getContext())
        // Together with the next line, back presses and taps outside the dialog do not close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
