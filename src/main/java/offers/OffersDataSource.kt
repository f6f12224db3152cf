package offers

import app.offers.OfferSummary
import com.symerex.client.rest.CoreAPI
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The offers known to the vending client, by offer id, as loaded from [api]. Readers and the
 * loader share [lock].
 */
class OffersDataSource(val api: CoreAPI) {
    val lock = Any()

    val offers = HashMap<String, OfferSummary>()

    /** The ids of the known offers. */
    val offerIds: List<String>
        get() = synchronized(lock) { offers.keys.toList() }

    companion object {
        @JvmField
        val logger: Logger = LoggerFactory.getLogger(OffersDataSource::class.java)
    }

    /** The loaded offers by id ([offers]), under the name the offers load step reads them by (MultiStepMapper kind 1). */
    val offerMap: HashMap<String, OfferSummary>
        get() = offers

    /** The offers service ([api]), under the name the offers load step reads it by. */
    val offerService: CoreAPI
        get() = api
}
