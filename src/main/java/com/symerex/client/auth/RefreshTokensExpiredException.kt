package com.symerex.client.auth

/**
 * The refresh token was rejected as expired, so the tokens cannot be renewed and the user has to
 * log in again.
 */
class RefreshTokensExpiredException : Exception("refresh tokens expired")
