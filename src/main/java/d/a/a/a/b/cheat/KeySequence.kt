package d.a.a.a.b.cheat

/**
 * Holds key codes in the order they must be pressed; timeoutInterval defaults to 0 when omitted.
 * A timeoutInterval above 0 is the most milliseconds allowed between two presses of the sequence.
 */
internal abstract class KeySequence(private val keySequence: List<Int>, private val timeoutInterval: Int = 0) {
    private var position = 0
    private var lastEventTime = 0L

    /** Feeds one key press; true when it completes the sequence, which then starts over. */
    fun onKey(keyCode: Int, eventTime: Long): Boolean {
        if (timeoutInterval > 0 && position > 0 && eventTime - lastEventTime > timeoutInterval) {
            position = 0
        }
        lastEventTime = eventTime
        position = when {
            keyCode == keySequence[position] -> position + 1
            keyCode == keySequence[0] -> 1
            else -> 0
        }
        if (position == keySequence.size) {
            position = 0
            return true
        }
        return false
    }
}
