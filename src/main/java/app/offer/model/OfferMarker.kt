package app.offer.model

/**
 * Marker interface.
 */
interface OfferMarker
