package com.symerex.client.connect.core.login

import c0.c
import c0.t_2

interface UserCredentialsCloudStore {
    fun store(credentials: UserCredentials): c {
        // A null password is sent on as an empty string, and delete below does the same.
        return store(credentials.username, credentials.password ?: "")
    }

    fun store(username: String, password: String): c

    fun retrieve(): t_2<UserCredentials>

    fun delete(credentials: UserCredentials): c {
        return delete(credentials.username, credentials.password ?: "")
    }

    fun delete(username: String, password: String): c
}
