/*
 * Shows the quick channel info layout and dismisses it after five seconds. onStart starts an Rx
 * timer that is delivered on the main thread to ChannelInfoShownAction, and onStop cancels it. So
 * the info counts as shown only if the fragment stays started for the full five seconds, and each
 * restart begins a new countdown.
 */
package app.ui.helper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.tv.R
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class QuickChannelInfoFragment : BaseDialogFragment() {
    private var timerSubscription: Subscription? = null
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.quick_channel_info_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        timerSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ChannelInfoShownAction(this))
    }

    override fun onStop() {
        super.onStop()
        timerSubscription?.also { it.unsubscribe() }
        timerSubscription = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = QuickChannelInfoFragment::class.java.simpleName
    }
}
