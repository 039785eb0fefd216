/*
 * A plain exception with a message, used here to fail a task when the account is suspended.
 */
package com.symerex.client.connect.core.login.tasks

class AccountSuspendedException(message: String) : Exception(message)
