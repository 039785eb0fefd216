package app.offer.model

/**
 * Raw offer data.
 */
data class RawOffer(val offerId: String,
                    val thumbnailId: String,
                    val thumbnailFormats: List<String>,
                    val displayPosition: Long)
