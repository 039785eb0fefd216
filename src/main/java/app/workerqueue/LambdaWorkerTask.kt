/*
 * Worker queue task whose body is the given lambda, run with the task as its receiver.
 */
package app.workerqueue

import com.symerex.client.workerqueue.WorkerQueue

class LambdaWorkerTask(
    queue: WorkerQueue,
    private val body: LambdaWorkerTask.() -> Unit,
    queue1: WorkerQueue
) : WorkerQueue.WorkerTask<Unit>(queue1) {
    override fun taskBody() {
        return body(this)
    }
}
