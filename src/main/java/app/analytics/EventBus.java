package app.analytics;

import rx.subjects.PublishSubject;

/**
 * Named views of the hub's one event stream. Every field is the hub's eventSubject, so an event
 * sent through any of them reaches every sink that subscribed to the hub.
 */
public class EventBus {

    public final PublishSubject<LogEvent> eventSubject;
    public final PublishSubject<LogEvent> events;
    public final PublishSubject<LogEvent> subject;
    public final PublishSubject<LogEvent> viewedScreens;
    public final PublishSubject<LogEvent> screenViews;
    public final PublishSubject<LogEvent> detailPageSelectionSubject;
    public final PublishSubject<LogEvent> detailPageSelections;
    public final PublishSubject<LogEvent> playbackEvents;
    public final PublishSubject<LogEvent> mediaEvents;

    public EventBus(PublishSubject<LogEvent> eventSubject) {
        this.eventSubject = eventSubject;
        events = eventSubject;
        subject = eventSubject;
        viewedScreens = eventSubject;
        screenViews = eventSubject;
        detailPageSelectionSubject = eventSubject;
        detailPageSelections = eventSubject;
        playbackEvents = eventSubject;
        mediaEvents = eventSubject;
    }

    public void onNext(LogEvent event) {
        eventSubject.onNext(event);
    }
}
