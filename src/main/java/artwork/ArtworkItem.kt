package artwork

/**
 * An item whose artwork is being loaded: the image at [imageUrl]. app.dispatch4.Handlers' BiFunction
 * (its only user) pairs it with the loaded bitmap.
 */
class ArtworkItem(val imageUrl: String?)
