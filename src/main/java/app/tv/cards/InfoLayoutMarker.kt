package app.tv.cards

/**
 * Marker interface.
 */
interface InfoLayoutMarker
