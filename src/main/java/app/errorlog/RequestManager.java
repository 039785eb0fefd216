/*
 * Runs network requests on their own threads while capping how many run at once, and reports each
 * request's progress to a callback thread through a message queue. Work enters through enqueue
 * into a pending list. Whenever fewer than maxConcurrent tasks are running, startNext moves the
 * oldest pending task to the running list and starts a thread for it. onRequestFinished frees that
 * slot again and pulls the next task. A MeterRequest queues itself this way; when run, it starts
 * its RequestHandler thread, posts a start message, performs an HTTP GET through HttpClient and
 * posts either a response or a failure message, which the handler thread takes in order and stops
 * after.
 */
package app.errorlog;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.util.TextBuilders;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestManager implements Closeable {

    /**
     * Upper bound on the size of running; startNext starts nothing once running.size() reaches it,
     * so a value of 0 or less keeps every task pending forever.
     */
    public int maxConcurrent = 2;
    /**
     * Live handlers keyed by their generated thread name; a handler adds itself on construction
     * and removes itself when its run loop ends, and LinkedHashMap keeps them in insertion order.
     */
    public Map<String, RequestHandler> handlers = null;
    /**
     * Tasks whose threads have been started and not yet reported back through onRequestFinished;
     * its size is what the concurrency cap is checked against.
     */
    public ArrayList<Runnable> running = null;
    /**
     * FIFO of tasks waiting for a free slot; startNext always takes index 0.
     */
    public ArrayList<Runnable> pending = null;
    public AppLogger logger = null;
    /**
     * Sent as User-Agent only by the non-legacy path of applyUserAgent, and only when
     * deviceUserAgent is null or empty.
     */
    public String fallbackUserAgent = "";
    /**
     * Read once from the http.agent system property in the constructor, so it is null when that
     * property is not set.
     */
    public String deviceUserAgent = "";
    /**
     * Sent as User-Agent only by the legacy path of applyUserAgent, and skipped while null or
     * empty.
     */
    public String userAgent = "";
    public boolean closed = false;  //if the manager is closed or not

    /**
     * Starts with empty lists and an open state; maxParallelRequests becomes the concurrency cap
     * used by startNext.
     */
    public RequestManager(int maxParallelRequests, AppLogger appLogger) {

        this.handlers = new LinkedHashMap<>();
        this.running = new ArrayList<>();
        this.pending = new ArrayList<>();
        this.logger = appLogger;
        this.closed = false;

        this.maxConcurrent = maxParallelRequests;
        this.deviceUserAgent = System.getProperty("http.agent");
    }

    /**
     * Synchronized together with startNext and onRequestFinished so both lists only change under
     * the manager's lock. Tasks given after close are dropped silently, so their handler never
     * receives any message.
     */
    public synchronized void enqueue(Runnable task) {

        //if process is closed, discard action
        if (this.closed) {
            return;
        }

        this.pending.add(task);
        // Tries to start the new task at once; if the cap is reached it waits in pending until a
        // running task finishes.
        this.startNext();
    }

    public void setFallbackUserAgent(String fallbackUserAgent) {
        this.fallbackUserAgent = fallbackUserAgent;
    }

    //marks the manager as closed so no further requests are started

    public synchronized void close() {
        // Threads already running are not interrupted; they finish and call onRequestFinished,
        // which then only clears them from running.
        this.closed = true;
    }

    /**
     * Starts at most one task per call, so each finished task frees one slot and starts one
     * replacement. Example: with maxConcurrent 2, two running and three pending, the call returns
     * at once; when one finishes, onRequestFinished calls back here and the oldest pending task
     * moves to running, leaving two pending.
     */
    public final synchronized void startNext() {

        try {

            if (this.pending.isEmpty() || this.running.size() >= this.maxConcurrent) {
                return;
            }

            // The task is moved to running before its thread starts, so the slot is already
            // counted when the thread begins work.
            Runnable client = this.pending.get(0);
            this.pending.remove(0);
            this.running.add(client);

            // The thread runs the Runnable itself; MeterRequest.run reports back through
            // onRequestFinished, and any other Runnable must do the same or its slot in running is
            // never freed.
            Thread thread = new Thread(client);
            thread.start();
        } catch (Exception e) {
            LogWriter writer = logger.writer;
            if (writer != null) {
                writer.log(e, 'E', "An exception error inside AppRequestManager#startNext : " + e.getMessage(), new Object[0]);
            }
        } catch (Error r) {
            // Error is caught as well, so a failure to create a thread, such as running out of
            // memory, is logged instead of reaching the caller of enqueue.
            LogWriter writer = logger.writer;
            if (writer != null) {
                writer.log(r, 'E', "An unrecoverable error encountered inside AppRequestManager#startNext : " + r.getMessage(), new Object[0]);
            }
        }
    }

    /**
     * Called from the finishing task's own thread. Removal goes by equals, which MeterRequest does
     * not override, so the exact instance passed to enqueue must be given.
     */
    public final synchronized void onRequestFinished(Runnable task) {

        this.running.remove(task);

        //if it is closed, do not startNext or another task
        if (this.closed) {
            return;
        }

        this.startNext();
    }

    /**
     * Callback thread that receives one request's lifecycle as Message objects on its own queue
     * and turns them into onStart, onMessage, onResponse and onFailure calls, all made on this
     * thread rather than on the request thread.
     */
    public abstract class RequestHandler extends Thread implements Runnable {

        public boolean stopped = false;
        public String name = "";
        public BlockingQueue<Message> queue = null;

        public RequestHandler(String name) {

            // The name field starts empty, so the result is the given name, an underscore and an
            // id from ThumbnailFetchRequest.nextId(); a name "meter" with an id of 7 gives
            // "meter_7".
            this.name = this.name + name + "_" + ThumbnailFetchRequest.nextId();
            this.setName(this.name);

            // Creates the queue now so a request can check and post to it before this thread is
            // started.
            this.getQueue();

            // Registers under the generated name; an entry with the same name would be replaced.
            handlers.put(this.name, this);
        }

        /**
         * Lazily creates an unbounded LinkedBlockingQueue, on which put never waits for space and
         * take blocks until a message arrives.
         */
        public BlockingQueue<Message> getQueue() {

            if (this.queue == null) {
                this.queue = new LinkedBlockingQueue<>();
            }
            return this.queue;
        }

        /**
         * Blocks on take between messages, so the thread lives until a response or failure message
         * arrives or it is interrupted; messages are handled strictly in the order they were
         * posted.
         */
        public void run() {

            try {
                try {
                    while (!this.stopped) {
                        Message message = this.queue.take();
                        if (message != null) {
                            switch (message.type) {
                                case 3:  //Response received message type.
                                    this.onResponse(message.requestName, message.timestamp, message.response);
                                    // A response or a failure is final: the loop exits after
                                    // handling it and any message posted later is never read.
                                    this.stopped = true;
                                    break;
                                case 2:  //Response exception message type.
                                    this.onFailure(message.requestName, message.timestamp, message.error);
                                    this.stopped = true;
                                    break;
                                case 1:  //Start message type.
                                    this.onStart(message.requestName, message.timestamp);
                                    break;
                                case 0:  //Default message type.
                                    this.onMessage(message.requestName, message.timestamp);
                                    break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption while waiting is reported as a failure with timestamp 0, with
                    // the explanatory text passed where the request name usually goes.
                    this.onFailure("Application was suspended or terminated while waiting sending information from the caller object", 0L, e);
                } catch (Exception e) {
                    this.onFailure("Application was suspended or terminated while waiting sending information from the caller object", 0L, e);
                } finally {
                    // Runs on every exit from the loop so the map does not keep a handler whose
                    // loop has ended.
                    if (handlers != null && this.name != null) {
                        handlers.remove(this.name);
                    }
                }
            } catch (UnsupportedOperationException e) {
                // Reached when an onFailure call in the inner catch blocks or the finally block
                // throws; the failure is reported through onFailure once more.
                this.onFailure("Application was suspended or terminated while waiting sending information from the caller object", 0L, e);
            } catch (Exception e) {
                this.onFailure("Application was suspended or terminated while waiting sending information from the caller object", 0L, e);
            } catch (Error r) {
                LogWriter writer = logger.writer;
                if (writer != null) {
                    writer.log(r, 'E', "An unrecoverable error encountered inside AppRequestManager#AppRequestHandler thread : " + r.getMessage(), new Object[0]);
                }
            }
        }

        /**
         * Called for type 0 messages; the parameter receives the message's requestName.
         */
        public abstract void onMessage(String message, long timestamp);

        /**
         * Receives the Response2 built by HttpClient.readResponse; its body can only be non-null
         * when the status was below 300.
         */
        public abstract void onResponse(String requestName, long timestamp, Response2 response);

        /**
         * Called for type 2 messages and also from the run loop's catch blocks with timestamp 0.
         */
        public abstract void onFailure(String requestName, long timestamp, Exception error);

        /**
         * Called for the type 1 message that MeterRequest.run posts right after starting this
         * thread.
         */
        public abstract void onStart(String requestName, long timestamp);
    }

    /**
     * Wraps one URLConnection for a single GET. state is 0 until execute has connected and 1 while
     * the response may be read, and readResponse sets it back to 0.
     */
    public class HttpClient {

        /**
         * Stays null if the URL is malformed or opening fails, and each method below checks it
         * before use.
         */
        public URLConnection connection = null;
        public String charset = "";
        public int state = 0;

        public HttpClient(String url, int connectionTimeout, int readTimeout) {

            this.state = 0;
            this.charset = "";

            try {
                //Gets the name of the default charset
                Charset programCharset = Charset.defaultCharset();
                this.charset = programCharset.displayName(Locale.getDefault());

                URL obj = new URL(url);
                // Wrapped by Firebase Performance Monitoring so the request is measured; the
                // wrapper is still used as a plain URLConnection.
                this.connection = (URLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());

                if (this.connection != null) {

                    String srcHost = obj.getHost();
                    URL targetURL = this.connection.getURL();

                    String targetHost = "";
                    if (targetURL != null) {
                        targetHost = targetURL.getHost();
                    }

                    // Compares the requested host with the connection's host; when both are
                    // non-empty and differ, only an error is logged and the headers and timeouts
                    // below are not set, though the connection is kept. A null or empty host skips
                    // the check.
                    if (targetHost != null && srcHost != null &&
                            !targetHost.isEmpty() && !srcHost.isEmpty() && !targetHost.equals(srcHost)) {

                        logger.log(9, 'E', "HTTP connection was redirected. Verifiy connection sign in");

                    } else {

                        // The charset name is the default charset's display name in the default
                        // locale.
                        connection.setRequestProperty("Accept-Charset", charset);

                        //set the connection timeout
                        connection.setConnectTimeout(connectionTimeout);
                        // Both timeouts are in milliseconds; 0 means no timeout, and a negative
                        // value makes URLConnection throw IllegalArgumentException, which the
                        // generic catch below logs.
                        connection.setReadTimeout(readTimeout);
                    }
                }
            } catch (MalformedURLException e) {
                logger.log(e, 9, 'E', "HTTP client creation failed. Malformated URL(%s)", url);
            } catch (IOException e) {
                logger.log(e, 9, 'E', "HTTP client creation failed");
            } catch (Exception e) {
                logger.log(e, 9, 'E', "HTTP client creation failed");
            }
        }

        /**
         * Legacy mode sends the device agent under X-Device-User-Agent and userAgent as
         * User-Agent; otherwise the device agent becomes User-Agent, falling back to
         * fallbackUserAgent when it is null or empty. Null or empty values are never sent. Must
         * run before connect, since request properties cannot be set once connected.
         */
        public final void applyUserAgent(boolean isLegacy) {

            if (this.connection == null) {
                throw new IllegalStateException("No connection object to set User-Agent");
            }

            if(isLegacy){

                if ((deviceUserAgent != null) && (!deviceUserAgent.isEmpty())) {
                    this.connection.setRequestProperty("X-Device-User-Agent", deviceUserAgent);
                }
                if ((userAgent != null) && (!userAgent.isEmpty())) {
                    this.connection.setRequestProperty("User-Agent", userAgent);
                }

            }else {

                if ((deviceUserAgent != null) && (!deviceUserAgent.isEmpty())) {
                    this.connection.setRequestProperty("User-Agent", deviceUserAgent);
                } else if ((fallbackUserAgent != null) && (!fallbackUserAgent.isEmpty())) {
                    this.connection.setRequestProperty("User-Agent", fallbackUserAgent);
                }

            }
        }

        /**
         * Operation 0 selects the legacy user-agent headers, and any other value the device or
         * fallback ones. A non-HTTP connection fails the HttpURLConnection cast with
         * ClassCastException, which MeterRequest.run reports as a failure.
         */
        public static Response2 execute(HttpClient client, int operation) throws IOException {

            if (client.connection == null) {
                throw new IllegalStateException("No connection object to execute HTTP GET");
            }

            try {
                HttpURLConnection httpConnection = (HttpURLConnection) client.connection;
                httpConnection.setRequestMethod("GET");

                // Set the User-Agent properties
                switch (operation) {
                    case 0:
                        client.applyUserAgent(true);
                        break;
                    default:
                        client.applyUserAgent(false);
                }

                client.connection.setRequestProperty("Content-Type", "text/plain");

                client.connection.setDoInput(true);
                client.connection.connect();
                // Marks the client connected so readResponse accepts it; the response is read
                // completely before the disconnect in finally.
                client.state = 1;

                return client.readResponse();

            } finally {
                // Disconnects on success and on failure alike, after the body has already been
                // copied into the returned Response2.
                HttpURLConnection httpUrlConnection = (HttpURLConnection) client.connection;
                httpUrlConnection.disconnect();
            }
        }

        /**
         * Reads the status, logs it by range and reads the body only for status below 300; 301,
         * 302 and 303 keep the header map, and every other status returns null body and null
         * headers. Throws IllegalStateException unless execute has connected first.
         */
        public final Response2 readResponse() throws IOException {

            if (this.connection == null) {
                throw new IllegalStateException("There is no HTTP connection object");
            }
            if (this.state == 0) {
                throw new IllegalStateException("HTTP operation was not set yet");
            }

            HttpURLConnection httpUrlConnection = ((HttpURLConnection) this.connection);
            // HttpURLConnection returns -1 when no valid status code can be read, which becomes an
            // IOException here.
            int statusCode = httpUrlConnection.getResponseCode();

            if (statusCode < 0) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection");
            }

            String statusMessage = TextBuilders.newBuilderIntThen("HTTP/1.1:", statusCode, "-").
                    append(httpUrlConnection.getResponseMessage()).toString();

            String body = null;
            Map<String, List<String>> headers = null;
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;

            if (statusCode < 200) {

                //It could be a 'Temporary Response' but usually not expected to get this error
                logger.log('D', "Request information - %s", statusMessage);

            } else if (statusCode < 300) {

                //It got a successful response, 200-299
                logger.log('D', "Request succeeded - %s", statusMessage);

            } else if (statusCode < 400) {

                //Redirection response; the headers are kept for 301, 302 and 303
                logger.log(9, 'E', "Request failed due to relocation/redirect error - %s", statusMessage);

                if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    headers = new HashMap<>();
                    // The connection's header map is returned as is in Response2.
                    headers = httpUrlConnection.getHeaderFields();
                }

            } else if (statusCode < 500) {

                //It got a client error response
                logger.log(9, 'E', "Request failed due to client error - %s", statusMessage);

            } else if (statusCode < 600) {

                //It got a server error response
                logger.log(9, 'E', "Request failed due to server error - %s", statusMessage);

            } else {

                //It got a response outside the known status ranges
                logger.log(9, 'E', "Request failed due to unknown error - %s", statusMessage);
            }

            // Statuses below 300, 1xx included, read the body; any failure while reading is logged
            // and leaves body null, so a Response2 is still returned.
            if (statusCode < 300) {
                try {

                    try {

                        inputStream = this.connection.getInputStream();

                        if (inputStream == null) {
                            logger.log(9, 'E', "Client received invalid response. Check if it has permition for connection. Input stream invalid");
                            // The finally block below still runs, closing nothing yet opened and
                            // resetting state.
                            return new Response2(statusCode, body, headers);
                        }

                        // Decodes with the platform default charset, the same one named in the
                        // Accept-Charset header.
                        inputStreamReader = new InputStreamReader(inputStream, Charset.defaultCharset());

                        bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder responseBuffer = new StringBuilder();

                        String newLine = System.getProperty("line.separator");

                        if (newLine == null) newLine = "\n";

                        String line = null;
                        // readLine drops line terminators, so each line, the last included, is
                        // re-terminated with the platform separator; an empty body gives an empty
                        // string.
                        while ((line = bufferedReader.readLine()) != null) {

                            responseBuffer.append(line).append(newLine);
                        }

                        //Puts the newLine in place of <br> html tags
                        final String HTML_NEW_LINE = "<br>";
                        // Replaces each "<br>" with the line separator, resuming the search just
                        // past the inserted text. Example with "\n": "a<br>b" becomes "a\nb" and
                        // the next search starts at index 2. Matching is case-sensitive, so "<BR>"
                        // and "<br/>" stay.
                        int index = 0;
                        index = responseBuffer.indexOf(HTML_NEW_LINE);
                        while (index != -1) {
                            responseBuffer.replace(index, index + HTML_NEW_LINE.length(), newLine);
                            index = responseBuffer.indexOf(HTML_NEW_LINE, index + newLine.length());
                        }

                        body = responseBuffer.toString();

                    } catch (Exception e) {
                        logger.log(e, 9, 'E', "Failed to access request response");
                    }

                } finally {

                    // Closing order is stream, reader, then buffered reader; if one close throws,
                    // the rest are skipped and the failure is only logged.
                    try {
                        if (inputStream != null) inputStream.close();
                        if (inputStreamReader != null) inputStreamReader.close();
                        if (bufferedReader != null) bufferedReader.close();
                    } catch (Exception e) {
                        logger.log(e, 9, 'E', "Failed closing resources");
                    }
                    // Resetting state means readResponse throws if called a second time without a
                    // new connect.
                    this.state = 0;
                }
            } else {
                this.state = 0;
            }

            return new Response2(statusCode, body, headers);
        }
    }

    /**
     * One event sent from a request thread to its handler's queue; type selects the callback: 0
     * message, 1 start, 2 failure, 3 response.
     */
    public static class Message {
        public int type = 0;
        public String requestName = null;
        public long timestamp = 0L;
        public Response2 response = null;
        public Exception error = null;

        public Message(int type, int requestType, String name, long timestamp, long progress, long size, Response2 response, String filePath, Exception error) {

            this.type = type;
            this.requestName = name;
            this.timestamp = timestamp;
            this.response = response;
            this.error = error;
        }
    }

    /**
     * Result of one GET: the status code, a body set only for status below 300 with a readable
     * stream, and headers set only for 301, 302 and 303.
     */
    public static class Response2 {
        public int statusCode = 0;
        public String body = null;
        public Map<String, List<String>> headers = null;

        public Response2(int statusCode, String body, Map<String, List<String>> headers) {
            this.statusCode = statusCode;
            this.body = body;
            this.headers = headers;
        }
    }

    /**
     * One GET request whose progress goes to a RequestHandler. submit stores the URL and operation
     * and queues the request; a manager thread then calls run. run starts the handler thread, so
     * each handler serves one request.
     */
    public class MeterRequest implements Runnable {

        public RequestHandler handler = null;
        public HttpClient connection = null;
        public int requestType = 0;
        public int connectTimeout = 0;
        public int readTimeout = 0;
        public int operation = 0;
        public String requestName = "";
        public String message = "";

        /**
         * Only stores its arguments; nothing is opened until run.
         */
        public MeterRequest(String requestName, RequestHandler callbacks, int connnectionTimeout, int readTimeOut) {

            try {
                this.connectTimeout = connnectionTimeout;
                this.readTimeout = readTimeOut;
                this.requestName = requestName;
                this.handler = callbacks;
            } catch (Exception e) {
                logger.log(e, 9, 'E', "Failed to instantiate the meter request object");
            }

        }

        /**
         * extraContent is the URL to fetch and extraInteger the operation code that picks the log
         * line and the user-agent headers. Returns true once queued, also when a closed manager
         * drops the request.
         */
        public boolean submit(int extraInteger, String extraContent, int requestFlags, long timestamp) {

            boolean request = false;
            try {

                this.message = extraContent;
                //GET request type
                this.requestType = 1;
                this.operation = extraInteger;

                if (this.handler != null) {
                    if (this.handler.getQueue() != null) {
                        enqueue(this);
                        request = true;
                    } else {
                        logger.log(9, 'E', "(%s) Callback object has no queue", this.requestName);
                    }
                } else {
                    logger.log(9, 'E', "(%s) No callback object on create", this.requestName);
                }

            } catch (Exception e) {
                logger.log(e, 9, 'E', "(%s) Failed creating HTTP request (%s)", this.requestName, extraContent);
            }

            return request;
        }

        @Override
        public void run() {

            BlockingQueue<Message> queue = null;
            // Copies taken up front so the failure message carries the request type this run
            // started with.
            int operation = this.operation;
            int type = this.requestType;

            try {
                try {
                    if (this.handler == null) {
                        throw new IllegalStateException("No request callback object on execution");
                    }

                    queue = this.handler.getQueue();
                    if (queue == null) {
                        throw new IllegalStateException("Callback object has no queue");
                    }

                    // Started here on the request thread; a handler that was already started makes
                    // Thread.start throw IllegalThreadStateException, which ends up as a failure
                    // message below.
                    this.handler.start();
                    // The handler blocks on take until this start message arrives, so starting it
                    // just before the put loses nothing.
                    queue.put(new Message(1, this.requestType, this.requestName, ThumbnailFetchRequest.now(), 0L, 0L, null, null, null));

                    // message holds the URL; if opening fails the client's connection is null and
                    // execute throws IllegalStateException, reported as a failure.
                    this.connection = new HttpClient(this.message, this.connectTimeout, this.readTimeout);

                    Response2 response = null;

                    switch (this.requestType) {

                        case 1:

                            switch (operation) {
                                case 0:
                                    logger.log('I', "Config request. Sending message: %s", this.message);
                                    break;
                                case 1:
                                    logger.log('D', "Sending message: %s", this.message);
                                    break;
                                case 2:
                                    logger.log('D', "Sending message (for pending table): %s", this.message);
                                    break;
                                case 3:
                                    logger.log('D', "Sending message (TSV request): %s", this.message);
                                    break;
                                case 4:
                                    logger.log('D', "Sending message (Station Id request): %s", this.message);
                                    break;
                            }

                            // Runs on this request thread and may block up to the connect and read
                            // timeouts.
                            response = HttpClient.execute(this.connection, operation);

                            break;

                        default:
                            throw new IllegalStateException("Invalid HTTP request type received");
                    }

                    if (response != null) {

                        queue.put(new Message(3, this.requestType, this.requestName, ThumbnailFetchRequest.now(), 0L, 0L, response, null, null));

                    } else {

                        throw new IllegalStateException("Server response shouldn't be null here but it is.");
                    }

                } catch (Exception e) {
                    // Any exception is logged and sent to the handler as a type 2 message, which
                    // ends the handler's loop; if it happened before the queue was obtained, the
                    // handler gets nothing.
                    logger.log(9, 'E', "(%s) %s", this.requestName, e.getMessage());
                    if (queue != null) {
                        try {
                            queue.put(new Message(2, type, this.requestName, ThumbnailFetchRequest.now(), 0L, 0L, null, null, e));
                        } catch (Exception x) {
                            logger.log(9, 'E', "(%s) Could not put request handler to ERROR state", this.requestName);
                        }
                    }
                } catch (Error r) {
                    // Errors are only logged; the handler is not told, so a started handler keeps
                    // waiting on take.
                    LogWriter writer = logger.writer;
                    if (writer != null) {
                        writer.log(r, 'E', "An unrecoverable error encountered inside AppRequestManager#AppRequest thread : " + r.getMessage(), new Object[0]);
                    }
                }
            } finally {
                try {
                    // Always runs, so the slot in running is freed and the next pending task can
                    // start whether the request succeeded or failed.
                    onRequestFinished(this);
                } catch (Exception e) {
                    logger.log(9, 'E', "(%s) Could not complete request", this.requestName);
                }
            }
        }
    }
}
