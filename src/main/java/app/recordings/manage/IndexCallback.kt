package app.recordings.manage

/**
 * Callback that receives an index.
 */
interface IndexCallback {
    /**
     * Receives the chosen index. Its range is set by the caller.
     */
    fun onIndexSelected(index: Int)
}
