/*
 * Checks a key sequence matcher that returns true on the key that completes 1, 2, 3 in order,
 * where each key must come within 100 time units of the one before. Each test gets its own
 * sequence instance.
 */
package d.a.a.a.b.cheat

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class KeySequenceTest {

    private val sequence = object : KeySequence(listOf(1, 2, 3), timeoutInterval = 100) {}

    @Test
    fun sequenceCompletesOnlyWithTheKeysInOrderAndStartsOver() {
        assertFalse(sequence.onKey(1, 0))
        assertFalse(sequence.onKey(1, 10)) // a repeated first key restarts at position 1
        assertFalse(sequence.onKey(2, 20))
        assertTrue(sequence.onKey(3, 30))
        // After a completion the position starts over, so another 3 does not match.
        assertFalse(sequence.onKey(3, 40))

        assertFalse(sequence.onKey(1, 50))
        assertFalse(sequence.onKey(9, 60)) // a wrong key resets
        assertFalse(sequence.onKey(2, 70))
        assertFalse(sequence.onKey(3, 80))
    }

    @Test
    fun aPauseLongerThanTheTimeoutStartsOver() {
        assertFalse(sequence.onKey(1, 0))
        assertFalse(sequence.onKey(2, 50))
        // 151 is 101 after the key at 50, which is past the timeout, so the sequence restarts and
        // neither this 3 nor the following 2 matches. The keys at 170, 270 and 370 are exactly 100
        // apart and complete the sequence, so a gap equal to the timeout still counts.
        assertFalse(sequence.onKey(3, 151))
        assertFalse(sequence.onKey(2, 160))
        assertFalse(sequence.onKey(1, 170))
        assertFalse(sequence.onKey(2, 270))
        assertTrue(sequence.onKey(3, 370))
    }
}
