/*
 * Adapts a Kotlin function to View.OnClickListener and passes the clicked view through to it.
 */
package app.recording.list

import android.view.View

class LambdaClickListener(private val action: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        action.invoke(v)
    }
}
