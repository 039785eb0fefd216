package com.symerex.client.crashlytics

import d.e.b.h.c
import d.e.b.h.d.j.l
import d.e.b.h.d.j.x0

/**
 * Implements Function0 so it can be passed wherever a () -> Unit block is expected.
 */
class SetUserIdentifierBlock(val identifier: String?) : Function0<Unit> {

    override fun invoke() {
        val controller = c.a().a.g
        val userMetadata = controller.e_3
        // identifier may be null and goes through x0.a before being stored.
        userMetadata.a = x0.a(identifier)
        val metadata = controller.e_3
        // Persist the user metadata on the controller's background worker.
        controller.f_3.a(l(controller, metadata))
    }
}
