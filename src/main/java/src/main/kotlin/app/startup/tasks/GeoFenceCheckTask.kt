package app.startup.tasks

import android.content.Context
import app.base.AppStrings
import app.analytics.RemoteLogHub as MobiLog
import app.di.AppComponent
import app.settings.AppConfigOverrides
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.event.browse.LocationEvent
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.platform.core.rest.GeoFenceServiceApi
import retrofit2.HttpException
import rx.Completable
import rx.functions.Action0
import rx.functions.Action1

/**
 * Checks with the geofence service at startup whether the user is inside the allowed region. It
 * records "yes" or "no" in the remote log's location info and publishes a LocationEvent either
 * way. A successful call completes the task. Only an HTTP 403 fails it with GEO_LOCATION_ERROR;
 * every other error, HTTP or not, still completes the task so startup goes on.
 */
class GeoFenceCheckTask(context: Context) : ContextTask(context) {

    private val logTag = GeoFenceCheckTask::class.java.simpleName

    override fun execute() {
        // A new service instance is obtained from the secure REST connector on each execute.
        val geoFenceServiceApi = AppManager.getModels().secureRestConnector.getNewService(context, GeoFenceServiceApi::class.java)

        val boolean = geoFenceServiceApi.isGeoFenced()

        // Completable.fromObservable ignores emitted values and only passes on completion or
        // error, so the returned value is never read; reaching completion alone counts as inside
        // the fence.
        Completable.fromObservable(boolean)
            .subscribe(Action0 {
                MobiLog.getLog().log(logTag, EventConstants.LogLevel.INFO, "User is within the GeoFence")
                // ValidLocation is set before the event is pushed; the event itself is built with
                // no arguments.
                MobiLog.getLog().eventContext.locationInfo.ValidLocation = "yes"
                MobiLog.getLog().eventSubject.onNext(LocationEvent())
                taskComplete() },
                Action1<Throwable> { error ->
                    MobiLog.getLog().eventContext.locationInfo.ValidLocation = "no"
                    MobiLog.getLog().eventSubject.onNext(LocationEvent())
                    MobiLog.getLog().log(logTag, EventConstants.LogLevel.ERROR, "GeoFence Error: $error")
                    when (error) {
                        is HttpException -> {
                            // For example, 403 ends the task with an error, while 404 or 500
                            // complete it as if the check passed.
                            if (error.code() == 403)
                            {
                                MobiLog.getLog().log(logTag, EventConstants.LogLevel.ERROR, "User is outside the GeoFence")
                                taskError(SimpleException(ErrorType.GEO_LOCATION_ERROR))
                            }
                            else
                                taskComplete()
                        }
                        else ->
                            taskComplete()
                    }
                }
            )
    }

    override fun isCompleted(): Boolean {
        // a user override can disable the check
        val boolean = AppConfigOverrides.getBooleanOverride(AppStrings.pref_disable_geo_location_check)
        // The override is compared with == true, so a null result (no override set) counts as
        // false.
        return boolean == true || FeatureFlags.enableLocationCheck
    }

}
