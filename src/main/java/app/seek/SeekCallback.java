/*
 * Callbacks through which a seek reports errors, progress, resets and fetch responses.
 */
package app.seek;

public interface SeekCallback {
    void onError(String str);

    void onProgress(float f);

    void onReset();

    void onResponse(HttpResponse2 httpResponse2, int i, boolean z);
}
