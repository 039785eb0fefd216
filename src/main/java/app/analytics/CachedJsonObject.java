package app.analytics;

import com.google.gson.Gson;

/***
 * Base class that defines the behavior for any object that will be logged using a logger, reducing
 * the number of times an object is converted to String format.
 */
public class CachedJsonObject {
    /**
     * These fields are transient so that Gson leaves the cache out of the JSON.
     */
    public transient int lastHashCode = 0;
    public transient String jsonString;
    public transient Gson gson;

    /***
     * Compute valid JSON string for the current object.
     * Will return the cached version if no serialization is needed.
     *
     * @return JSON string formed after serializing this object
     */
    public final synchronized String cachedToString() {
        if (gson == null) {
            gson = new Gson();
        }
        String tmpStr;
        if (jsonString == null) {
            tmpStr = gson.toJson(this);
            lastHashCode = hashCode();
            jsonString = tmpStr;
        } else {
            int currentHashCode = hashCode();
            // The string is rebuilt only when hashCode() differs from the last one. A change that
            // leaves hashCode() the same returns the old JSON.
            if (lastHashCode != currentHashCode) {
                tmpStr = gson.toJson(this);
                lastHashCode = currentHashCode;
                jsonString = tmpStr;
            } else
                tmpStr = jsonString;
        }
        return tmpStr;
    }

    /***
     * Overwrite the default toString() to always return a valid JSON string for the current object
     *
     * @return serialized JSON string
     */
    @Override
    public String toString() {
        return cachedToString();
    }
}
