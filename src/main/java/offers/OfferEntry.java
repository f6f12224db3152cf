package offers;

import app.offers.OfferSummary;
import com.symerex.client.rest.data.OfferData;

import java.text.SimpleDateFormat;

/**
 * One offer as the vending list's filter and order read it (availability.AvailabilityCheck.offer
 * and .item): the backend offer, also under the name content, and the format of its dates, taken
 * from the offer's app.offers.OfferSummary.
 */
public final class OfferEntry {

    public final OfferData offer;
    /** The same offer, under the name the display-order comparator reads it by. */
    public final OfferData content;
    public final SimpleDateFormat dateFormat;

    public OfferEntry(OfferSummary summary) {
        this.offer = summary.offer;
        this.content = summary.offer;
        this.dateFormat = summary.dateFormat;
    }
}
