/*
 * Abstract base keeping the Handle it wraps in a final field.
 */
package app.data.contracts;

public abstract class BaseHandle {
    public final Handle source;

    public BaseHandle(Handle src) {
        this.source = src;
    }
}
