/*
 * Holds one offer's id, thumbnail data and display position. Equality and hashing use only offerId
 * and thumbnailFormats, so offers differing just in thumbnailId or displayPosition compare equal.
 */
package app.offers

internal data class RawOffer(@JvmField val offerId: String, val thumbnailId: String = "", @JvmField val thumbnailFormats: ArrayList<out ThumbnailMeta>, val displayPosition: Long = -1) {

    override fun equals(other: Any?): Boolean {

        return when {

            this === other -> true
            other !is RawOffer -> false
            this.offerId != other.offerId -> false
            this.thumbnailFormats != other.thumbnailFormats -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, which keeps equal offers in the same
        // hash bucket.
        return 31 * offerId.hashCode() + thumbnailFormats.hashCode()
    }
}
