/*
 * Passes only the first onChanged call to the delegate and drops later ones; with a null delegate,
 * the first call just sets the flag.
 */
package app.recording.series

import app.recordings.manage.BoolIntListener

class OneShotListener(private val delegate: BoolIntListener?): BoolIntListener {
    private var called = false

    override fun onChanged(delta: Boolean, assets: Int) {
        if (!called) {
            called = true
            delegate?.onChanged(delta, assets)
        }
    }
}
