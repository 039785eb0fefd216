/*
 * Registers and removes a TopicMessageCallback for a given topic.
 */
package d.a.a.a.b.iot

interface TopicSubscriptionHandler {
    fun subscribe(topic: String, callback: TopicMessageCallback)
    fun unsubscribe(topic: String, callback: TopicMessageCallback)
}
