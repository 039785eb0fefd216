/*
 * Pushes each emitted status into the view model's LiveData as a Boolean.
 */
package d.a.a.a.c.playback

import rx.functions.Action1

class InHomeStatusSubscriber<T>(private val viewModel: ProfileStatusViewModel) : Action1<T> {
    override fun call(status: T) {
        viewModel.inHomeStatus.value = status as Boolean
    }
}
