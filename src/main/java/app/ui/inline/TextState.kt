/*
 * Mutable text and enabled flag; starts with no text and disabled.
 */
package app.ui.inline

class TextState() {
  @JvmField var text: String? = null
  @JvmField var enabled = false

  constructor(text: String?) : this() {
    this.text = text
  }
}
