package com.symerex.client.connect.core.login

/**
 * A username and password pair kept in a credentials store (Smart Lock). The password can be
 * null for credentials saved without one.
 */
interface UserCredentials {
    val username: String
    val password: String?
}
