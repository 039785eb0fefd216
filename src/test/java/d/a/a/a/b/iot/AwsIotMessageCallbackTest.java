/*
 * Checks how MQTT status changes and incoming messages pass through the IoT manager. The status
 * callback records each status on the manager. On Connected it also stores the account id as the
 * subscribed topic and the handler as the event handler. The message callback then passes on only
 * non-empty messages for that account, with the topic cut to the part after the account id.
 */
package d.a.a.a.b.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.symerex.client.connect.core.pusher.AwsIotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AwsIotMessageCallbackTest {

    /**
     * Each delivered message as topic:payload, in arrival order.
     */
    private final List<String> received = new ArrayList<>();
    private final TopicMessageCallback handler = (topic, message) -> received.add(topic + ":" + message);

    @Test
    public void connectedStatusSubscribesTheAccountVoiceTopic() {
        AwsIotManager manager = new AwsIotManager(RuntimeEnvironment.getApplication());

        // Connecting is recorded but subscribes nothing, so the topic stays empty.
        new AwsIotStatusCallback(manager, "acct1", handler).onStatusChanged(AWSIotMqttClientStatus.Connecting, null);
        assertSame(AWSIotMqttClientStatus.Connecting, manager.getConnectionStatus());
        assertEquals("", manager.getSubscribedTopic());

        new AwsIotStatusCallback(manager, "acct1", handler).onStatusChanged(AWSIotMqttClientStatus.Connected, null);
        assertSame(AWSIotMqttClientStatus.Connected, manager.getConnectionStatus());
        assertEquals("acct1", manager.getSubscribedTopic());
        assertSame(handler, manager.getEventHandler());
    }

    @Test
    public void onlyNonEmptyMessagesOnTheSubscribedVoiceTopicReachTheHandler() {
        AwsIotManager manager = new AwsIotManager(RuntimeEnvironment.getApplication());
        // The manager must reach Connected first so the message callback has a subscribed topic
        // and a handler to use.
        new AwsIotStatusCallback(manager, "acct1", handler).onStatusChanged(AWSIotMqttClientStatus.Connected, null);
        AwsIotMessageCallback callback = new AwsIotMessageCallback(manager);

        // Only this message arrives. The acct2 topic belongs to another account and the empty
        // payload is dropped.
        callback.onMessageArrived("acct1/command-voice", "{\"deeplinkv1\":\"x\"}".getBytes(StandardCharsets.UTF_8));
        callback.onMessageArrived("acct2/command-voice", "{\"deeplinkv1\":\"y\"}".getBytes(StandardCharsets.UTF_8));
        callback.onMessageArrived("acct1/command-voice", new byte[0]);

        List<String> expected = new ArrayList<>();
        expected.add("command-voice:{\"deeplinkv1\":\"x\"}");
        assertEquals(expected, received);
    }
}
