package app.clientconfig

import android.content.Context
import android.os.Build
import app.content.AppInfo
import app.content.DeviceInfo
import com.symerex.client.rest.CoreAPI
import org.json.JSONObject
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Fetches the remote client config (client_config.json) for the device, app version and locale.
 */
object ClientConfigRepository {

    /**
     * Retry source sent as x-app-options; client_config.json retries as part of the launch
     * sequence.
     */
    private const val RETRY_SOURCE = "launch_sequence"

    /**
     * Emits the server config as an org.json object, or fails with the request error. The request
     * runs on the io scheduler. The cell_cap parameter is not sent.
     */
    @JvmStatic
    fun fetchConfig(context: Context, coreAPI: CoreAPI): Observable<JSONObject> {
        return Observable.defer {
            val deviceInfo = DeviceInfo(context)
            val appInfo = AppInfo(context)
            coreAPI.getClientConfig(
                deviceInfo.getDeviceTypeName(),
                null,
                appInfo.getAppVersion(),
                "android",
                Build.VERSION.RELEASE,
                deviceInfo.getModelName(),
                appInfo.getLocaleString(),
                appInfo.locale.language,
                RETRY_SOURCE
            )
        }.map { json -> JSONObject(json.toString()) }
            .subscribeOn(Schedulers.io())
    }
}
