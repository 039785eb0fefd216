package app.di

/**
 * Declares no members; implementing it only adds the type.
 */
interface ListenerMarker
