package com.symerex.client.auth

/**
 * The configured authentication mode (single pass / two pass) no longer matches the one the
 * stored tokens were obtained with.
 */
class AuthModeChangedException : Exception("authentication mode changed")
