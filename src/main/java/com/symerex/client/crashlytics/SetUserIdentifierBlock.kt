package com.symerex.client.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Implements Function0 so it can be passed wherever a () -> Unit block is expected.
 */
class SetUserIdentifierBlock(val identifier: String?) : Function0<Unit> {

    override fun invoke() {
        // identifier may be null and is then stored as empty.
        // Persist the user metadata on the controller's background worker.
        FirebaseCrashlytics.getInstance().setUserId(identifier.orEmpty())
    }
}
