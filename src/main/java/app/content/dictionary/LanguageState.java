package app.content.dictionary;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Tells listeners when a loaded dictionary switches to another language; the new language code is
 * emitted.
 */
public class LanguageState {

    private final PublishSubject<String> languageChangedSubject = PublishSubject.create();

    public final Observable<String> languageChangedObservable = languageChangedSubject.asObservable();

    public void onLanguageChanged(String language) {
        languageChangedSubject.onNext(language);
    }
}
