/*
 * MQTT message callback for AwsIotManager that decodes payloads as UTF-8 and passes them, with
 * their topic, to AwsIotManager.handleMessage. Delivery happens only for the manager's subscribed
 * voice-command topic, or whenever the client is not in the Connected state; other messages are
 * logged and unsubscribed instead.
 */
package d.a.a.a.b.iot

import android.util.Log
import app.analytics.RemoteLogHub
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.pusher.AwsIotManager
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets

class AwsIotMessageCallback(val manager: AwsIotManager) : AWSIotMqttNewMessageCallback {

    override fun onMessageArrived(topic: String, data: ByteArray) {

        // Example: with subscribedTopic "t", a message on "t/command-voice" is handled, while one
        // on "x" during a live connection leads to unsubscribing "x/command-voice".
        if (topic == manager.subscribedTopic + "/command-voice" ||
                manager.connectionStatus != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            try {
                val message = String(data, StandardCharsets.UTF_8)
                Log.d("AwsIotManager", "onMessageArrived - topic: $topic")
                Log.d("AwsIotManager", "onMessageArrived - Message: $message")
                AwsIotManager.handleMessage(manager, topic, message)
            } catch (e: UnsupportedEncodingException) {
                Log.e("AwsIotManager", "Message encoding error.", e)
            }
        } else {
            // Messages on other topics while connected are dropped and their voice topic unsubscribed
            RemoteLogHub.getInstance().log("AwsIotManager", EventConstants.LogLevel.DEBUG, "Topic ${topic} is unsubscribed..")
            manager.mqttManager?.unsubscribeTopic(topic + "/command-voice")
        }
    }
}
