package content

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * The answer a content lookup by id gives when the lookup fails. Kind 6 (a guide program, its only
 * user core.util.ContentRefUtils.getContentData): a data error naming [inventoryRef], as the
 * recording lookup beside it fails with "Failed to find recording with id".
 */
class ResultMapper(private val inventoryRef: String?, private val kind: Int) : Function<Throwable, Single<ContentData>> {
    override fun apply(error: Throwable): Single<ContentData> = when (kind) {
        6 -> Single.error(SimpleException(ErrorType.DATA_ERROR, "Failed to find program with id = $inventoryRef"))
        else -> throw IllegalArgumentException("content.ResultMapper kind $kind has no fallback", error)
    }
}
