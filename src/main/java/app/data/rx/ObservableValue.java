package app.data.rx;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * @param <T> value type
 */
public class ObservableValue<T> {
    public T value;

    public final PublishSubject<T> subject;

    public boolean dirty = false;

    public ObservableValue(T initialValue) {
        subject = PublishSubject.create();
        value = initialValue;
    }

    public T getValue() {
        return value;
    }

    /**
     * Emits each value set from now on.
     */
    public Observable<T> getValueObservable() {
        return subject;
    }

    // Publishes when the value changed or no emission has completed yet.
    public void setValue(T newValue) {
        // Emits when the new value differs by equals, or on the first set even if equal. Null to
        // null emits only while dirty is false.
        if (value != null && !value.equals(newValue)
                || newValue != null && value == null
                || !dirty) {
            value = newValue;
            dirty = false;
            subject.onNext(value);
            dirty = true;
        }
    }
}
