/*
 * Mirrors each MQTT connection status change into the manager and, on reaching Connected,
 * subscribes the stored topic with the stored callback.
 */
package d.a.a.a.b.iot

import android.util.Log
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.symerex.client.connect.core.pusher.AwsIotManager

class AwsIotStatusCallback(
    val manager: AwsIotManager,
    val topic: String,
    val callback: TopicMessageCallback?
) : AWSIotMqttClientStatusCallback {

    override fun onStatusChanged(status: AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus, throwable: Throwable?) {
        Log.d("AwsIotManager", "Status = $status")
        manager.connectionStatus = status
        // Subscribe to the topic once the client is connected
        if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            // A null callback means nothing is subscribed, and every later Connected event repeats
            // the subscribe.
            callback?.let { manager.subscribe(topic, it) }
        }
    }
}
