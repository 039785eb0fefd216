/*
 * Keeps one MQTT connection to AWS IoT for the topic "<id>/command-voice". While not connected,
 * subscribe builds the manager, loads the client keystore and connects. Once connected, subscribe
 * switches the subscription to the requested id. unsubscribe polls once a second until the state
 * is connected, then drops the topic and tears the connection down. Both methods cancel any
 * running poll first, so a newer call replaces a pending unsubscribe.
 */
package com.symerex.client.connect.core.pusher

import android.content.Context
import android.util.Log

import rx.Subscription
import rx.Observable

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttLastWillAndTestament
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.amazonaws.regions.RegionUtils
import com.amazonaws.regions.Regions
import com.amazonaws.services.iot.AWSIotClient
import com.symerex.client.connect.core.log.event.EventConstants

import app.base.AppStrings
import app.base.RawResources
import app.analytics.RemoteLogHub
import d.a.a.a.b.iot.AwsIotMessageCallback
import d.a.a.a.b.iot.AwsIotStatusCallback
import d.a.a.a.b.iot.TopicMessageCallback
import d.a.a.a.b.iot.TopicSubscriptionHandler
import app.track.model.StringUtils

import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.TimeUnit

import rx.schedulers.Schedulers

class AwsIotManager(val context: Context): TopicSubscriptionHandler {

    val region = Regions.US_EAST_1
    /**
     * Generated once per instance on first use and reused by every manager this instance builds,
     * so reconnects keep the same client id.
     */
    val clientId: String by lazy { UUID.randomUUID().toString() }

    var mqttManager: AWSIotMqttManager? = null

    /**
     * Starts as ConnectionLost, so the first subscribe always takes the connect branch; both
     * subscribe and unsubscribe branch on this value.
     */
    var connectionStatus: AWSIotMqttClientStatus = AWSIotMqttClientStatus.ConnectionLost
    private val endPoint: String get() = context.getString(AppStrings.aws_iot_endpoint)
    var eventHandler: TopicMessageCallback? = null
    var subscribedTopic = ""
    var pollSubscription: Subscription? = null
    var keyStore: KeyStore? = null

    override fun unsubscribe(id: String, eventHandler: TopicMessageCallback) {
        pollSubscription?.unsubscribe()

        // Ticks start at once and repeat every second on a new thread. While not connected, the
        // poll stops itself at tick 10, after eleven checks over about ten seconds, and leaves the
        // topic and connection untouched.
        pollSubscription = Observable
            .interval(0, 1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .subscribe({ tick ->
                if (connectionStatus != AWSIotMqttClientStatus.Connected) {
                    if (tick != null) {
                        if (tick == 10L) {
                            pollSubscription?.unsubscribe()
                        }
                    }
                } else {
                    if (id.isNotEmpty()) {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Topic $id is unsubscribed..")
                        mqttManager?.unsubscribeTopic("$id/command-voice")
                    } else {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Failed to unsubscribe for topic $id")
                    }
                    if (mqttManager != null) {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "disconnect")
                        mqttManager?.disconnect()
                        // Nulling the manager makes subscribe() build a fresh one on the next
                        // connect.
                        mqttManager = null
                    }

                    // Clearing the handler stops handleMessage from forwarding further messages.
                    this.eventHandler = null
                    pollSubscription?.unsubscribe()
                }
            }) { t -> RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Error! Failed to unsubscribe for topic $id, ${t.message}") }
    }

    override fun subscribe(id: String, eventHandler: TopicMessageCallback) {
        this.eventHandler = eventHandler

        // Cancels a pending unsubscribe poll so it cannot disconnect the connection this call sets
        // up or uses.
        pollSubscription?.unsubscribe()

        if (connectionStatus != AWSIotMqttClientStatus.Connected) {
            if (mqttManager == null) {
                // Keep-alive is 10 seconds, and the broker publishes the last-will message at QoS
                // 0 if this client drops without disconnecting.
                mqttManager = AWSIotMqttManager(clientId, endPoint).apply {
                    keepAlive = 10
                    mqttLastWillAndTestament = AWSIotMqttLastWillAndTestament(
                        "my/lwt/topic",
                        "Android client lost connection",
                        AWSIotMqttQos.QOS0
                    )
                }

                val iotClient = AWSIotClient(AWSMobileClient.getInstance())
                iotClient.setRegion(RegionUtils.getRegion(region.getName()))
            }

            // The keystore is read from the raw resource only once. If loading throws, keyStore
            // stays null, the error is only logged, and the connect below still runs.
            if (keyStore == null) {
                val keystoreStream = context.resources.openRawResource(RawResources.awsiot_identity)
                try {
                    keyStore = AWSIotKeystoreHelper.getIotKeystore("awsiot-identity", keystoreStream, "<keystore-password>")
                } catch (e: Exception) {
                    Log.e(TAG, "An error occurred retrieving cert/key from keystore.", e)
                }
            }

            try {
                RemoteLogHub.getInstance().logDebug(TAG, "connect")
                mqttManager?.connect(keyStore, AwsIotStatusCallback(this, id, eventHandler))
            } catch (e: Exception) {
                Log.e(TAG, "Connection error.", e)
            }

        } else if (id.isNotEmpty() && connectionStatus == AWSIotMqttClientStatus.Connected) {
            // When the id changes, the old topic is dropped first, e.g. moving from "a" to "b"
            // unsubscribes "a/command-voice" before subscribing to "b/command-voice". The same id
            // is subscribed again with no unsubscribe.
            if (subscribedTopic.isNotEmpty() && subscribedTopic != id) {
                mqttManager?.unsubscribeTopic("$subscribedTopic/command-voice")
            }
            try {
                subscribedTopic = id

                Log.d(TAG, "subscribed topic: $subscribedTopic")

                mqttManager?.subscribeToTopic(
                    "$subscribedTopic/command-voice",
                    AWSIotMqttQos.QOS0,
                    AwsIotMessageCallback(this)
                )
            } catch (e: Exception) {
                // Resetting to empty stops a later id switch from unsubscribing a topic whose
                // subscription threw.
                subscribedTopic = ""
                Log.e(TAG, "Subscription error.", e)
            }
        }
    }

    companion object {
        private const val TAG = "AwsIotManager"

        @JvmStatic
        fun handleMessage(awsIotManager: AwsIotManager, topic: String, data: String) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "Message from $topic - received : $data")
            if (StringUtils.isNotEmpty(data)) {
                // Empty data is dropped. Otherwise the handler always receives the fixed name
                // "command-voice", not the full topic the message arrived on.
                awsIotManager.eventHandler?.onTopicMessage("command-voice", data)
            }
        }
    }
}
