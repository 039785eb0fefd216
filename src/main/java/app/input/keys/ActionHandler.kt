package app.input.keys

/** Interface that defines the generic actions triggered by standardized keycodes. */
interface ActionHandler {

  fun onPrimaryAction(): Boolean

  fun onNumberKey(number: Int): Boolean

  fun onNextAction(): Boolean

  fun onMenuKey(): Boolean
}
