package com.symerex.client.connect.core.login

import android.app.Activity
import android.content.Intent
import rx.Completable

/**
 * API for storing user credentials in the cloud
 *
 */

interface SmartLockStore : UserCredentialsCloudStore {

    /**
     * Method that needs to get called with the login activity result
     * @param activity on which the result came.
     * @param requestCode the activity requested.
     * @param resultCode result of the requested activity.
     * @param data associated with result
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Turn off auto sign-in
     *
     */
    fun disableAutoSignIn(): Completable
}
