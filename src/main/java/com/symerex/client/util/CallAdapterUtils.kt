/*
 * Bridges RxJava 1 Single and Completable to blocking callers, and suspend functions to Single.
 * The blocking helpers subscribe and wait on a one-count latch that is released by either the
 * success or the error callback. Errors come out as ExecutionException, and the subscription is
 * dropped if the waiting thread is interrupted. runOnSingleThread hands a block to a shared cached
 * pool and waits on a lock condition that ignores interrupts. adaptSuspendFuncToSingle runs the
 * suspend function in a coroutine for each subscription.
 */
package com.symerex.client.util

import app.subscribe.NamedThreadFactory
import app.subscribe.SubscriptionAdapter
import rx.Completable
import rx.Single
import rx.SingleSubscriber
import rx.functions.Action0
import rx.functions.Action1
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Created on first use. A cached pool reuses idle threads and adds new ones as needed, so
 * concurrent runOnSingleThread calls do not queue behind each other.
 */
val uninterruptableThreadPoolExecutor: ExecutorService by lazy {
    Executors.newCachedThreadPool(NamedThreadFactory())
}

/**
 * Blocks the calling thread until the single emits; a missing value or an error is
 * reported as an [ExecutionException].
 */
@Throws(InterruptedException::class, ExecutionException::class)
fun <T> Single<T>.blockingGet(): T {
    val latch = CountDownLatch(1)
    var result: T? = null
    var thrown: Throwable? = null
    val subscription = subscribe(
        Action1 { t ->
            result = t
            latch.countDown()
        },
        Action1<Throwable> { t ->
            thrown = t
            latch.countDown()
        })
    try {
        latch.await()
    } catch (ex: InterruptedException) {
        // Drops the subscription when the wait is abandoned. The interrupt then takes precedence
        // over any value already stored.
        subscription.unsubscribe()
        thrown = ex
    }
    when (thrown) {
        is InterruptedException -> {
            // Sets the interrupt flag again, because the interrupted await cleared it, and then
            // rethrows.
            Thread.currentThread().interrupt()
            throw thrown as InterruptedException
        }
        else -> {
            val t = result
            return t ?: throw ExecutionException(thrown ?: Throwable("null returned"))
        }
    }
}


/**
 * Blocks the calling thread until the completable finishes; an error is reported as an
 * [ExecutionException].
 */
@Throws(InterruptedException::class, ExecutionException::class)
fun Completable.blockingAwait() {
    val latch = CountDownLatch(1)
    var thrown: Throwable? = null
    val subscription = subscribe(Action0 { latch.countDown() }, Action1<Throwable> { t ->
        thrown = t
        latch.countDown()
    })
    try {
        latch.await()
    } catch (ex: InterruptedException) {
        subscription.unsubscribe()
        thrown = ex
    }
    when(thrown) {
        is InterruptedException -> throw thrown as InterruptedException
        else -> {
            // Normal completion leaves thrown null, and the function returns without a value.
            val t = thrown
            if (t != null) {
                throw ExecutionException(t)
            }
        }
    }
}

/**
 * Runs [block] on the shared pool and waits for it without reacting to interrupts of the
 * calling thread.
 */
fun <R> runOnSingleThread(block: () -> R): R {
    // A new lock is made per call. The caller holds it until awaitUninterruptibly releases it, so
    // the pool task cannot take the lock and signal before the caller is waiting.
    val lock = ReentrantLock()
    val condition = lock.newCondition()
    lock.withLock {
        val set = mutableSetOf<R>()
        var error: Throwable? = null
        uninterruptableThreadPoolExecutor.execute {
            lock.withLock {
                try {
                    set.add(block())
                } catch (e: Throwable) {
                    error = e
                }
                // Signals even when block threw, so the caller never waits on a task that has
                // already finished.
                condition.signal()
            }
        }
        // Keeps waiting through interrupts of the calling thread. It resumes once the task signals
        // and releases the lock.
        condition.awaitUninterruptibly()
        // Any exception from block other than InterruptedException is rethrown on the calling
        // thread unwrapped.
        when (error) {
            null -> return set.first()
            is InterruptedException -> {
                Thread.currentThread().interrupt()
                return set.first()
            }
            else -> throw error as Throwable
        }
    }
}

/**
 * Each subscription launches its own coroutine, so func runs once per subscriber.
 */
fun <T> adaptSuspendFuncToSingle(func: suspend () -> T): Single<T> {
    return Single.create(object : Single.OnSubscribe<T> {
        override fun call(subscriber: SingleSubscriber<in T>) {
            // MainScope provides the scope, but Dispatchers.IO overrides its dispatcher, so func
            // runs on an IO thread.
            val job = MainScope().launch(Dispatchers.IO) {
                try {
                    val result = func.invoke()
                    // A result that arrives after unsubscription is dropped rather than delivered.
                    if (!subscriber.isUnsubscribed) {
                        subscriber.onSuccess(result)
                    }
                } catch (e: CancellationException) {
                    // Cancellation ends the subscription without reporting an error to the
                    // subscriber.
                    subscriber.unsubscribe()
                } catch (e: Throwable) {
                    if (!subscriber.isUnsubscribed) {
                        subscriber.onError(e)
                    }
                }
            }

            // Unsubscribing cancels the running coroutine.
            subscriber.add(SubscriptionAdapter(job))
        }
    })
}
