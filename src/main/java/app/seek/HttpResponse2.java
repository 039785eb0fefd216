package app.seek;

/**
 * Status line of a thumbnail-list response.
 */
public class HttpResponse2 {
    public final int statusCode;
    public final String message;

    public HttpResponse2(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
