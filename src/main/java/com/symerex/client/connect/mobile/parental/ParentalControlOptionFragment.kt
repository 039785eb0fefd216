/*
 * Shows the parental-control options screen: a switch tied to the active profile's
 * parental_control_enabled flag, plus change-PIN and forgot-PIN links. Clicking the switch or the
 * change link opens a dialog through the shared DialogHelper, which dismisses any earlier dialog
 * and keeps only a weak reference to the new one. The switch's dialog gets a callback that
 * re-reads the profile and resets the switch. As a result, the switch ends up showing the stored
 * flag rather than the toggle from the tap.
 */
package com.symerex.client.connect.mobile.parental

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import app.di.AppComponent as AppInjector
import app.landing.BaseTabFragment
import app.playback.options.DialogHelper
import d.a.a.a.c.parentalcontrol.ParentalToggleDialog
import d.a.a.a.c.parentalcontrol.PinResetDialog
import app.content.util.ContentUtils
import com.symerex.client.connect.core.AppManager
import com.quadro.tv.platform.R
import java.lang.ref.WeakReference

class ParentalControlOptionFragment : BaseTabFragment() {

    /**
     * index picks the action: 0 opens the PIN reset dialog, and any other value shows the
     * forgot-PIN alert. onViewCreated passes 0 for the change link and 1 for the forgot link.
     */
    internal class PinLinkClickListener(private val index: Int, private val fragment: ParentalControlOptionFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    val dialogHelper = DialogHelper.instance
                    val dialog = PinResetDialog(fragment.requireActivity())
                    // The previous dialog is dismissed before the new one is recorded, so
                    // DialogHelper tracks a single dialog. The weak reference does not keep the
                    // dialog alive.
                    dialogHelper.dismissDialog()
                    dialogHelper.currentDialog = WeakReference<Dialog>(dialog)
                    dialog.show()
                }
                else -> ContentUtils.showForgotPinAlert(fragment.activity, null)
            }
        }
    }

    internal class MatureContentClickListener(
        private val fragment: ParentalControlOptionFragment,
        private val restrictSwitch: Switch,
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val dialogHelper = DialogHelper.instance
            // The callback holds this listener so it can later reach both the fragment and the
            // same switch instance.
            val dialog = ParentalToggleDialog(fragment.requireActivity(), RestrictSwitchCallback(this))
            dialogHelper.dismissDialog()
            dialogHelper.currentDialog = WeakReference<Dialog>(dialog)
            dialog.show()
        }

        /**
         * An RxJava 1 Action0 that the toggle dialog calls with no arguments. When called, it
         * resyncs the switch from the profile.
         */
        class RestrictSwitchCallback(private val mClickListener: MatureContentClickListener) : rx.functions.Action0 {
            override fun call() {
                // The nested callback can reach the outer fragment's private syncSwitchWithProfile
                // and the listener's private fields because it is declared inside both classes.
                mClickListener.fragment.syncSwitchWithProfile(mClickListener.restrictSwitch)
            }
        }
    }

    override fun getTitle(): String {
        return "Parental Controls Options"
    }

    /**
     * Left empty so callers can't change the title; getTitle always returns the fixed text.
     */
    override fun setTitle(action: String) {
        // Intentionally empty.
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_parental_control_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val restrictSwitch = view.findViewById<Switch>(R.id.restricted_mature_content_switch)
        val changePinBtn = view.findViewById<TextView>(R.id.change_pin_txt)
        val forgotPinBtn = view.findViewById<TextView>(R.id.forgot_pin_txt)

        // The label comes from the client dictionary. The cast throws ClassCastException if
        // AppManager.component is not a RestClientComponent.
        restrictSwitch.text = (AppManager.component as AppInjector.RestClientComponent)
            .getClientDictionary()
            .getString(R.string.restrict_content_text)
        // Sets the initial checked state from the profile before any click listener is attached.
        syncSwitchWithProfile(restrictSwitch)

        restrictSwitch.setOnClickListener(MatureContentClickListener(this, restrictSwitch))

        changePinBtn.setOnClickListener(PinLinkClickListener(0, this))
        forgotPinBtn.setOnClickListener(PinLinkClickListener(1, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun syncSwitchWithProfile(restrictSwitch: Switch) {
        val activeProfile = (AppManager.component as AppInjector.RestClientComponent)
            .profileManager
            .activeProfile
        // With no active profile, the switch keeps whatever state it already has, whether the
        // layout default or the state after a tap.
        if (activeProfile != null) {
            restrictSwitch.isChecked = activeProfile.account.parental_control_enabled
        }
    }
}
