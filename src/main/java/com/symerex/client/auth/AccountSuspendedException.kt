package com.symerex.client.auth

/**
 * An error indicating that the account has been suspended.
 */
class AccountSuspendedException(
        val httpErrorCode: Int,
        val errorCode: String) : Exception()
