package app.recordings.manage

/**
 * Tie-together data class for binding post roll details
 */
data class PostRollModel(var selectedPostRoll: Int, var defaultPostRoll: Int)
