/*
 * Exception type that carries only a message, with no cause attached.
 */
package com.symerex.client.connect.core.sequencer.tasks

class VendingUpdateException(message: String) : Exception(message)
