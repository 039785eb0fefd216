/*
 * Runs the owner's worker with a fixed index and the owner's arg, read at the time of the run.
 */
package app.workerqueue

internal class WorkerTaskRunnable(private val owner: WorkerTaskWithArgLambda, private val index: Int) : Runnable {
    override fun run() {
        owner.worker.run(index, owner.arg)
    }
}
