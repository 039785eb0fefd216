package d.a.a.a.b.cheat

import android.app.Activity

/**
 * Creating an instance constructs one left-right and one up-down key sequence for the activity.
 */
class CheatCodeRegistrar(val activity: Activity) {
    init {
        listOf<KeySequence>(LeftRightSequence(activity), UpDownSequence())
    }
}
