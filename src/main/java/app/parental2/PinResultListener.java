package app.parental2;

/**
 * Receives the outcome of a pin check.
 */
public interface PinResultListener {

    void onSuccess();

    void onFailure();
}
