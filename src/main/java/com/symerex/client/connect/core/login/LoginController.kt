package com.symerex.client.connect.core.login

/**
 * Log tag shared by the login package's top-level code.
 */
const val TAG = "Login"
