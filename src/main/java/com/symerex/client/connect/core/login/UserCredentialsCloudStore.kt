/*
 * Saves, reads back and deletes user credentials through Rx results; each credential-object
 * overload forwards to its string overload, passing a null password as empty.
 */
package com.symerex.client.connect.core.login

import rx.Completable
import rx.Single

interface UserCredentialsCloudStore {
    fun store(credentials: UserCredentials): Completable {
        return store(credentials.username, credentials.password ?: "")
    }

    fun store(username: String, password: String): Completable

    fun retrieve(): Single<UserCredentials>

    fun delete(credentials: UserCredentials): Completable {
        return delete(credentials.username, credentials.password ?: "")
    }

    fun delete(username: String, password: String): Completable
}
