package com.symerex.client.connect.core.util

import java.util.LinkedList

/**
 * Queue with limit.
 *
 * @param <E> Any object we want to store in queue
 * @property limit maximum size of queue
 */
class LimitedQueue<E>(val limit: Int) : LinkedList<E>() {

    override fun add(element: E): Boolean {
        val added = super.add(element)
        // Drops from the head, the oldest element, until the size fits. With limit 3 holding a, b,
        // c, adding d removes a.
        while (added && size > limit) {
            super.remove()
        }
        return added
    }

    override fun removeAt(index: Int): E {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

}
