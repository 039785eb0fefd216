package app.recordings.manage

/**
 * Tie-together data class for binding post roll details
 */
data class PostRollModel(@JvmField var selectedPostRoll: Int, @JvmField var defaultPostRoll: Int)
