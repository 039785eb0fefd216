/*
 * Shows an alert when playback moves onto disaster recovery or back to primary, driven by state
 * values that callers push into profileChanges. The subscription ignores values while profile
 * selection is still needed and debounces the rest. It records the last handled value, which
 * isRecoveryActive reads.
 */
package app.recovery

import app.alert.SimpleAlert
import app.base.AppStrings
import com.symerex.client.connect.core.login.ProfileManager
import rx.Subscription
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class RecoveryPlayMonitor constructor(private val profileManager: ProfileManager) {
    // 1 while playback runs on disaster recovery, 0 otherwise
    private var recoveryState: Int
    private var subscription: Subscription? = null
    val profileChanges: PublishSubject<Int>

    val isRecoveryActive: Boolean
        get() = recoveryState == 1

    init {
        this.profileChanges = PublishSubject.create()
        recoveryState = 0

        observeProfileSelection()
    }

    /**
     * Resubscribes to recovery state updates and shows an alert when playback
     * switches to disaster recovery or back to primary.
     */
    fun observeProfileSelection() {
        // Resetting to 0 means a first state of 0 shows no alert after a resubscribe.
        recoveryState = 0
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
        // Only the last value of a burst arriving less than a second apart is handled, so a quick
        // 1 then 0 starting from state 0 shows no alert.
        subscription = profileChanges.filter { notUsed -> !profileManager.isProfileSelectionNeeded }
            .onBackpressureLatest()
            .debounce(1, TimeUnit.SECONDS)
            .subscribe { state ->
                when {
                    state == 0 && recoveryState == 1 -> {
                        val builder = SimpleAlert.SimpleAlertBuilder()
                        builder.messageId = AppStrings.primary_recovery_play
                        builder.apply { positiveButtonTextId = AppStrings.ok; showOnCreate = true }.showWithoutActivity()
                    }
                    // Every 1 shows the recovery alert, even when the state is already 1.
                    state == 1 -> {
                        val builder = SimpleAlert.SimpleAlertBuilder()
                        builder.messageId = AppStrings.disaster_recovery_play
                        builder.apply { positiveButtonTextId = AppStrings.ok; showOnCreate = true }.showWithoutActivity()
                    }
                }
                recoveryState = state
            }
    }
}
