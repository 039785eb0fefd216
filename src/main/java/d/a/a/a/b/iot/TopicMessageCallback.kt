/*
 * Receives a message string together with the topic it came from.
 */
package d.a.a.a.b.iot

interface TopicMessageCallback {
    fun onTopicMessage(topic: String, message: String)
}
