/*
 * Builds the PIN keypad by inflating one number-key layout for each string in a resource array and
 * adding each key's inner layout to the keys container of a PinKeypad. That PinKeypad is made from
 * the container view and this view, and it supplies the context, inflater, click listener and
 * container that all keys share. Each key string is used three ways: as the button label, as its
 * tag and as its content description. For the description, the abbreviated delete key is swapped
 * for the full delete text, and on Android TV a button word is added. Focus goes to the container
 * only after every key has been added.
 */
package com.symerex.client.connect.tv.settings.parental

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import app.track.model.StringUtils
import app.content.dictionary.Dictionary
import app.client.base.ui.core.ArrayIds
import app.animation.LayoutIds
import app.animation.StringIds
import app.animation.ViewIds
import app.parental.NumericKeyListener
import app.parental.PinKeypad
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.util.DeviceType

/**
 * Only populateKeypad is overridden; the three constructors pass their arguments straight to
 * CustomPinEditTextView.
 */
class TVCustomPinEditTextView : CustomPinEditTextView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    override fun populateKeypad(containerView: View) {
        val pinKeypad = PinKeypad(containerView, this)
        // Both delete strings are looked up once before the loop and then compared against every
        // key.
        val deleteText: String = Dictionary.getInstance().get(StringIds.accessibility_delete)
        val deleteShort: String = Dictionary.getInstance().get(StringIds.delete_abbreviated)
        // On Android TV the content description also announces the key as a button.
        var button: String = ""
        // On any other device type, button stays the empty string it started as.
        if (AppManager.getDeviceType() === DeviceType.ANDROID_TV) {
            button = Dictionary.getInstance().get(StringIds.accessibility_button)
        }

        // Build keyboard...
        val keyList =
            pinKeypad.context.getResources().getStringArray(ArrayIds.pin_view_input_keys_array)
        for (key in keyList) {
            // There is no parent to attach to, so the inflated layout only holds the views; the
            // child found inside it is what gets added to the container.
            val layout = pinKeypad.inflater.inflate(
                LayoutIds.number_key_layout,
                null,
                false
            )
            val layoutChild =
                layout.findViewById<LinearLayout>(ViewIds.pin_view_input_layout)
            val keyButton = layout.findViewById<Button>(ViewIds.pin_view_input_btn)
            keyButton.text = key
            // The tag keeps the raw key string, even when the description below is replaced.
            keyButton.setTag(key)

            // Set the content description, so TalkBack knows what button this is.
            var keyDesc = key
            // The match ignores case, so any case of the abbreviated delete label gets the full
            // delete text as its description, while digit keys keep their own text.
            if (deleteShort.equals(key, ignoreCase = true)) {
                keyDesc = deleteText
            }
            keyButton.setContentDescription(
                StringUtils.join(
                    keyDesc,
                    ",",
                    button
                )
            )
            keyButton.setOnClickListener(pinKeypad.clickListener)

            // Each button gets its own listener instance, but all of them are tied to the same
            // pinKeypad.
            keyButton.setOnKeyListener(NumericKeyListener(pinKeypad))
            pinKeypad.keysContainer.addView(layoutChild)
        }

        // Give the keys container the initial focus.
        pinKeypad.keysContainer.requestFocus()
    } //end populateKeypad
}
