package app.workerqueue

import com.symerex.client.workerqueue.WorkerQueue

/**
 * A worker task together with the argument it is to run with, as handed to [WorkerTaskRunnable].
 */
internal class WorkerTaskWithArgLambda(val worker: WorkerQueue.WorkerTaskWithArg<Any?, *>, val arg: Any?)
