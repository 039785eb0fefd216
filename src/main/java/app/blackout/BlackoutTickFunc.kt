/*
 * Lets a timer tick through only while the controller's program end has not passed.
 */
package app.blackout

import rx.functions.Func1

class BlackoutTickFunc(val controller: BlackoutController) : Func1<Long?, Boolean?> {
    override fun call(i: Long?): Boolean? {
        return controller.isBeforeProgramEnd()
    }
}
