/*
 * Declares an empty class with no members or behaviour.
 */
package app.tv.presenters

internal class EmptyHolder
