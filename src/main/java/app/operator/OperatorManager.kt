package app.operator

import com.symerex.client.connect.core.assets.AssetLoader
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.OperatorAPI
import com.symerex.client.rest.data.Operator
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The operators that the small-operator (multi-VID) edition offers at sign-in, as the VID operator
 * service lists them, and the one that is picked. The list is requested once, when the manager is
 * made; until the service answers (or when it fails) it is empty.
 */
class OperatorManager(api: OperatorAPI, val operatorAssets: OperatorAssets) {

    /** The operators the service listed, in its order. */
    @Volatile
    var operators: List<Operator> = emptyList()
        private set

    /** The operators the sign-in picker offers: the listed ones. */
    val availableOperators: List<Operator>
        get() = operators

    /** The picked operator, or null while none is picked. */
    var selectedOperator: Operator? = null

    /** True once an operator is picked, so sign-in needs no operator selection. */
    val isConfigurationDefined: Boolean
        get() = selectedOperator != null

    init {
        api.getOperatorVidList()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { list -> operators = list.operators ?: emptyList() },
                { error -> AppLogger.getInstance().error(TAG, "Operator list request failed: {}", error) }
            )
    }

    fun hasSelectedOperator(): Boolean = selectedOperator != null

    /** True while the service lists at most one operator, so there is none to choose between. */
    fun isOperatorLocked(): Boolean = operators.size <= 1

    /** True when the device ships an operator configuration (the chameleon assets directory). */
    fun hasOperatorConfig(): Boolean = AssetLoader.getAssetDirectory(OPERATOR_ASSETS).isDirectory

    companion object {
        private const val TAG = "OperatorManager"
        private const val OPERATOR_ASSETS = "chameleon/assets"
    }
}
