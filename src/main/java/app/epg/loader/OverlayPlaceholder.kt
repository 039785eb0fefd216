/*
 * Empty internal class with no members or behaviour.
 */
package app.epg.loader

internal class OverlayPlaceholder
