/*
 * Wraps an OfferData together with a date format and renders the offer's id, name and sku as one
 * line of text.
 */
package app.offers;

import com.symerex.client.rest.data.OfferData;

import java.text.SimpleDateFormat;

/**
 * Custom data structure for offer
 *
 */
public final class OfferSummary {

  public OfferData offer;
  public SimpleDateFormat dateFormat;
  
  @Override
  public String toString() {
    // Throws NullPointerException when offer or its sku is null, because sku.toString() is called
    // directly.
    return "Id: " + offer.offer_id + " Name:" + offer.name + " sku: " + this.offer.sku.toString();
  }
}
