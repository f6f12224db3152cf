package offers

/** One purchasable offer: its id and the store SKU it is sold under. */
data class OfferDetails(val offerId: String, val sku: String?)
