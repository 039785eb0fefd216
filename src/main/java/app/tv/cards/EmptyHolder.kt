package app.tv.cards

/**
 * Has no members and holds no state.
 */
class EmptyHolder// Nothing happens here
