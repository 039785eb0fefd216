package app.ui.inline

class TextState() {
  var text: String? = null
  var enabled = false

  constructor(text: String?) : this() {
    this.text = text
  }
}
