/*
 * Snapshot of heap use in whole megabytes plus the active thread count, with two warning flags
 * computed once at construction.
 */
package app.content

data class MemoryStats(val usedMemory: Long, val maxMemory: Long, val freeMemory: Long, val threadCount: Int) {

    /**
     * Uses float math: a max of 512 with 10 free gives 1.95, so the flag is set; a zero max gives
     * NaN or Infinity and the flag is false.
     */
    val lowMemory = freeMemory.toFloat() * 100 / maxMemory < 2  // 2% free memory threshold
    val highThreadCount = threadCount > 200  // thread count threshold

    companion object {

        fun sample(): MemoryStats {
            val runtime = Runtime.getRuntime()
            val usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L)
            val maxMemory = runtime.maxMemory() / (1024L * 1024L)
            // This is headroom up to the maximum heap, not Runtime.freeMemory().
            val freeMemory = maxMemory - usedMemory
            val threadCount = Thread.activeCount()
            return MemoryStats(usedMemory, maxMemory, freeMemory, threadCount)
        }

    }

}
