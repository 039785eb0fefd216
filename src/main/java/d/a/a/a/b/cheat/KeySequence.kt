package d.a.a.a.b.cheat

/**
 * Holds key codes in the order they must be pressed; timeoutInterval defaults to 0 when omitted.
 */
internal abstract class KeySequence(keySequence: List<Int>, timeoutInterval: Int = 0)
