/*
 * Rx predicate that keeps accessibility services whose id contains lowercase "talkback", matched
 * case-sensitively.
 */
package app.content

import android.accessibilityservice.AccessibilityServiceInfo
import rx.functions.Func1

object TalkbackServiceFilter : Func1<AccessibilityServiceInfo, Boolean> {

    override fun call(accessibilityService: AccessibilityServiceInfo) =
        accessibilityService.id.contains("talkback")

}
