/*
 * Buffers log records as JSON, stores them as lines in files in a private app directory, and
 * uploads them in bulk to a Loggly endpoint, an ELK endpoint, or both. Callers get the shared
 * Builder from getInstance, set its options and call build, which creates the single instance; the
 * constructor copies the settings into static fields, builds the Retrofit clients and starts the
 * upload thread. The level methods turn messages into JSON and enqueue them. The upload thread
 * drains the queue into files through saveLogs and calls postLogs2 when the flush interval has
 * passed or enough records are pending.
 */
package com.symerex.client.connect.core.log;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.base.AppStrings;
import app.overrides.v1.GzipRequestInterceptor;
import app.settings.AppConfigOverrides;

import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.diagcodes.MobiCallAdapterFactoriesKt;
import com.symerex.client.util.ServerClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import okhttp3.OkHttpClient;

public class RemoteLogger {

    /**
     * Name passed to getDir. Every file in that directory is treated as a log file by saveLogs,
     * postLogs2 and getOldestLogFile.
     */
    private static final String LOG_FOLDER_NAME = "allLogs";
    public final static String TRACE = "trace";
    public final static String DEBUG = "debug";
    public final static String INFO = "info";
    public final static String WARNING = "warning";
    public final static String ERROR = "error";
    private static final String LOGTAG = RemoteLogger.class.getSimpleName();
    private static final String MESSAGE = "message";
    private static final String LEVEL = "level";
    private static final String APP_KEY = "key";
    private static final String APP_MSG = "msg";
    private static final String TIMESTAMP = "timestamp";
    private static final String SERVER_TIMESTAMP = "servertime";
    private static final String SERVER_TIMESTAMP_DELTA = "servertimedelta";

    /**
     * Lazily created with double-checked locking; volatile so other threads see a fully built
     * Builder.
     */
    public static volatile Builder builder = null;

    // required - context and loggly token
    public static Context appContext;
    public static String token;

    // optional/defaults
    public static String tag;
    /**
     * Null when that endpoint is disabled, and postLogs2 skips a null client.
     */
    public static IBulkLog logglyClient = null;
    public static IBulkLog elkClient = null;

    /**
     * Copied from the Builder by the constructor and read by the upload thread on every loop pass.
     */
    public static int batchSize;
    public static int flushIntervalSecs;
    public static int idleTimeoutSecs;
    public static int maxLogBytes;
    /**
     * Unbounded queue that enqueue fills from any thread and only the upload thread empties.
     */
    public static LinkedBlockingQueue<JSONObject> pendingQueue = new LinkedBlockingQueue<JSONObject>();
    public static Thread uploadThread;
    /**
     * Seconds of SystemClock.elapsedRealtime; 0 means no post has happened yet.
     */
    public static long lastPostTime = 0;
    /**
     * Time of the last non-empty batch in the same seconds; 0 disables the idle check until the
     * first record arrives.
     */
    public static long lastUploadTime = 0;
    /**
     * Records saved since the last post; postLogs2 resets it to 0.
     */
    public static int pendingCount = 0;
    public static Map<String, String> appInfo = null;
    /**
     * File that saveLogs appends to; null makes saveLogs start a new file.
     */
    public static File currentLogFile;
    /**
     * Shared SimpleDateFormat, which is not thread-safe; only the synchronized saveLogs uses it.
     */
    public static SimpleDateFormat redshiftTodayFormat;

    /**
     * Only the context and token of the first call are kept, and later calls return that same
     * Builder.
     */
    public static Builder getInstance(Context context, String token) {
        if (builder == null) {
            synchronized (RemoteLogger.class) {
                if (builder == null) {
                    builder = new Builder(context, token);
                }
            }
        }
        return builder;
    }

    /**
     * Interrupting makes the upload thread's catch block drain the queue, save, post one last time
     * and exit, and join waits for that final upload. enqueue starts a new thread afterwards.
     */
    public static synchronized void forceUpload() {
        uploadThread.interrupt();
        try {
            uploadThread.join();
        } catch (Exception e) {
            Log.e(LOGTAG, "got unexpected Exception during force upload: " + e);
        }
    }

    /**
     * Two call shapes: a POST with token and tag in the path for the Loggly bulk endpoint, and a
     * PUT to the base URL for ELK. With the scalars converter the String body is sent as raw text.
     */
    public interface IBulkLog {

        @Headers("content-type:application/json")
        @POST("/bulk/{token}/tag/{tag}")
        Call<String> log(@Path("token") String token, @Path("tag") String tag, @Body String messages);

        @Headers("content-type:application/json")
        @PUT(".")
        Call<String> log(@Body String message);
    }

    public static class Builder {

        public final Context context;
        public final String token;

        public String packageName;
        public String logglyUrl;
        public String elkUrl;
        public boolean elkEnabled = true;
        public boolean logglyEnabled = false;
        /**
         * Defaults are 15-minute flushes, 500-record batches, a 20-minute idle timeout and a
         * 10,000,000-byte cap, all clamped again in build.
         */
        public int flushIntervalSecs = 15 * 60; // 15 minutes
        public int batchSize = 500;
        public int idleTimeoutSecs = 1200; // 20 minutes
        public Map<String, String> baseProperties = new HashMap<>();
        public int maxLogBytes = 10000000;

        private Builder(Context context, String token) {
            this.token = token;
            this.context = context.getApplicationContext();
        }

        /**
         * Fills in packageName and logglyUrl when unset and clamps the numbers: for example
         * flushIntervalSecs 2 becomes 5, batchSize 0 becomes 1 and maxLogBytes 500 becomes 1000.
         * The instance is created once; later build calls return it and ignore any changed
         * settings.
         */
        public RemoteLogger build() {
            if (packageName == null) {
                packageName = context.getPackageName();
            }

            if (logglyUrl == null) {
                logglyUrl = "https://logs-01.loggly.com";
            }

            // sanitize inputs
            if (flushIntervalSecs < 5) flushIntervalSecs = 5;
            if (batchSize < 1) batchSize = 1;
            if (idleTimeoutSecs < 0) idleTimeoutSecs = 0;
            if (maxLogBytes < 1000) maxLogBytes = 1000;

            if (instance == null) {
                synchronized (RemoteLogger.class) {
                    if (instance == null) {
                        instance = new RemoteLogger(context,
                                this.logglyEnabled, this.elkEnabled, token, packageName, this.logglyUrl, this.elkUrl, flushIntervalSecs, batchSize,
                                idleTimeoutSecs, baseProperties, maxLogBytes);
                    }
                }
            }

            return instance;
        }
    }

    public static volatile RemoteLogger instance;

    /**
     * The packageName chosen in build arrives here as tag, so Loggly uploads go under the package
     * name. Each assignment writes a static field shared by all code in the class.
     */
    private RemoteLogger(Context context, boolean logglyEnabled, boolean elkEnabled, String token, String tag, String logglyUrl, String url,
            int flushIntervalSecs, int batchSize, int idleTimeoutSecs, Map<String, String> baseProperties, int maxLogBytes) {
        // set all of the config
        appContext = context;
        this.token = token;
        this.tag = tag;
        this.flushIntervalSecs = flushIntervalSecs;
        this.batchSize = batchSize;
        this.idleTimeoutSecs = idleTimeoutSecs;
        appInfo = baseProperties;
        this.maxLogBytes = maxLogBytes;

        // see if a previous log file exists
        File[] allFiles = appContext.getDir(LOG_FOLDER_NAME, Context.MODE_PRIVATE).listFiles();
        File newestFile = null;
        if (allFiles != null && allFiles.length != 0) {
            newestFile = allFiles[0];
            for (int i = 1; i < allFiles.length; i++) {
                if (newestFile.lastModified() < allFiles[i].lastModified()) {
                    newestFile = allFiles[i];
                }
            }
        }

        currentLogFile = newestFile;

        redshiftTodayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

        // Loggly
        OkHttpClient.Builder logglyBuilder = new OkHttpClient.Builder();
        // Both HTTP clients wait up to two minutes to connect and to read. postLogs2 calls them
        // synchronously, so a slow endpoint holds up the upload thread that long.
        logglyBuilder.readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES);

        OkHttpClient logglyClientBuilder = logglyBuilder.build();

        OkHttpClient.Builder elkBuilder = new OkHttpClient.Builder();
        elkBuilder.readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(new GzipRequestInterceptor())
                .addInterceptor(new MobiRestConnector.LoggingHeadersInterceptor());

        OkHttpClient elkClientBuilder = elkBuilder.build();

        Retrofit logglyBuild = new Retrofit.Builder()
                .baseUrl(logglyUrl)
                .client(logglyClientBuilder)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        // The ELK Retrofit also receives the call adapter factories from
        // addMobiCallAdapterFactories. Both use the scalars converter so that Call<String> carries
        // plain text.
        Retrofit elkBuild = MobiCallAdapterFactoriesKt.addMobiCallAdapterFactories(new Retrofit.Builder()
                .baseUrl(url)
                .client(elkClientBuilder)
                .addConverterFactory(ScalarsConverterFactory.create()))
                .build();

        // Both Retrofit objects are built, but only an enabled endpoint gets a client.
        logglyClient = logglyEnabled ? logglyBuild.create(IBulkLog.class) : null;
        elkClient = elkEnabled ? elkBuild.create(IBulkLog.class) : null;

        // Started at once so that records enqueued right after build begin to flow.
        startUploadThread();
    }

    /**
     * Does nothing while the current thread is alive. It is synchronized on the class, so it
     * cannot overlap forceUpload or start two threads at once.
     */
    public static synchronized void startUploadThread() {
        if (uploadThread != null && uploadThread.isAlive()) {
            return;
        }

        uploadThread = new Thread(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The static field was assigned before start, so here it names this same thread.
            uploadThread.setName("uploadLogs");
            ArrayList<JSONObject> batch = new ArrayList<>();

            while (true) {
                try {
                    // wait for the first element so we don't spin
                    JSONObject log = pendingQueue.poll(10, TimeUnit.SECONDS);
                    if (log != null) {
                        batch.add(log);
                        JSONObject drain;
                        // Takes whatever is already queued without waiting, so one saveLogs call
                        // writes a whole burst.
                        while ((drain = pendingQueue.poll()) != null) {
                            batch.add(drain);
                        }
                    }

                    // Whole seconds since boot, unaffected by changes to the wall clock.
                    long now = SystemClock.elapsedRealtime() / 1000L;
                    if (!batch.isEmpty()) {
                        lastUploadTime = now;
                        pendingCount += batch.size();
                        saveLogs(batch);
                        batch.clear();
                    }

                    // Example: with flushIntervalSecs 60 and batchSize 1000, a post happens once
                    // 60 s have passed since the last one, or sooner when 1000 records have been
                    // saved. Because lastPostTime starts at 0, the first pass posts as soon as
                    // uptime exceeds the interval.
                    if (now - lastPostTime >= flushIntervalSecs || pendingCount >= batchSize) {
                        postLogs2();
                    }

                    // After idleTimeoutSecs with no new records, the thread interrupts itself. The
                    // next blocking poll then throws at once, leading to the final flush and exit,
                    // and a later enqueue restarts the thread.
                    if (now - lastUploadTime >= idleTimeoutSecs && idleTimeoutSecs > 0 && lastUploadTime > 0) {
                        // Post currently stored logs to endpoint
                        uploadThread.interrupt();
                    }
                } catch (InterruptedException e) {
                    // one last flush
                    pendingQueue.drainTo(batch);
                    saveLogs(batch);
                    postLogs2();
                    break;
                }
            }
        });

        uploadThread.start();
    }


    /**
     * Returns the file with the smallest lastModified, or null when the directory is empty.
     */
    public static File getOldestLogFile() {
        File[] allFiles = appContext.getDir(LOG_FOLDER_NAME, Context.MODE_PRIVATE).listFiles();
        File oldestFile = null;
        if (allFiles != null && allFiles.length != 0) {
            oldestFile = allFiles[0];
            for (int i = 1; i < allFiles.length; i++) {
                if (oldestFile.lastModified() > allFiles[i].lastModified()) {
                    oldestFile = allFiles[i];
                }
            }
        }
        return oldestFile;
    }

    /**
     * Resets the post time and pending count first, then reads each file whole and sends it as one
     * body to each enabled client. A file is deleted only after a 200 response. A read error or an
     * empty file ends the whole pass, and the remaining files wait for the next post.
     */
    public static void postLogs2() {
        Log.i(LOGTAG, "postLogs() called");
        lastPostTime = SystemClock.elapsedRealtime() / 1000L;
        pendingCount = 0;
        File[] allFiles = appContext.getDir(LOG_FOLDER_NAME, Context.MODE_PRIVATE).listFiles();
        for (File file : allFiles) {
            StringBuilder logs = new StringBuilder();
            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                int counter = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is one record written by saveLogs, so the body is
                    // newline-delimited JSON.
                    logs.append(line).append('\n');
                    counter++;
                }
                reader.close();
                Log.i(LOGTAG, "found " + counter + " logs");
            } catch (FileNotFoundException e) {
                Log.i(LOGTAG, "postLogs() FileNotFoundException: " + e);
                return;
            } catch (IOException e) {
                Log.i(LOGTAG, "postLogs() IOException: " + e);
                return;
            }

            String json = logs.toString();
            if (json.isEmpty()) {
                Log.i(LOGTAG, "postLogs() json is empty");
                return;
            }

            boolean success = false;
            if(logglyClient != null) {
                try {
                    // Synchronous call on the upload thread; only HTTP 200 counts as success.
                    Response<String> response = logglyClient.log(token, tag, json).execute();
                    Log.i(LOGTAG, "loggly POST response: " + response.toString());
                    if (response.code() == 200) {
                        success = true;
                    }
                } catch (IOException e) {
                    Log.i(LOGTAG, new StringBuilder("loggly postLogs() IOException error: ").append(e.getMessage()).toString());
                }
            }
            IBulkLog client = elkClient;
            if(client != null) {
                try {
                    Response<String> response = client.log(json).execute();
                    Log.i(LOGTAG, "elklogger PUT response: " + response.toString());
                    // When both endpoints are enabled, the ELK result replaces the Loggly one.
                    success = response.code() == 200;
                } catch (IOException e) {
                    Log.i(LOGTAG, new StringBuilder("elklogger postLogs() IOException error: ").append(e.getMessage()).toString());
                }
            }

            if (success) {
                file.delete();
                // Forces the next saveLogs to start a fresh file instead of appending to the one
                // just removed.
                currentLogFile = null;
            }
        }
    }

    /**
     * Each level helper stamps the current wall-clock milliseconds. moreProperties must be
     * non-null, because write iterates over it.
     */
    public static void debug(String tag, Object message, Map<String, Object> moreProperties) {
        write(tag, message, DEBUG, System.currentTimeMillis(), moreProperties);
    }

    public static void error(String tag, Object message, Map<String, Object> moreProperties) {
        write(tag, message, ERROR, System.currentTimeMillis(), moreProperties);
    }

    public static void info(String tag, Object message, Map<String, Object> moreProperties) {
        write(tag, message, INFO, System.currentTimeMillis(), moreProperties);
    }

    public static void trace(String tag, Object message, Map<String, Object> moreProperties) {
        write(tag, message, TRACE, System.currentTimeMillis(), moreProperties);
    }

    public static void warning(String tag, Object message, Map<String, Object> moreProperties) {
        write(tag, message, WARNING, System.currentTimeMillis(), moreProperties);
    }

    /**
     * Restarts the upload thread if it has exited after forceUpload or an idle timeout. offer on
     * the unbounded queue does not block.
     */
    public static void enqueue(JSONObject msg) {
        // If upload thread not running
        if (!uploadThread.isAlive()) {
            startUploadThread();
        }

        // When the config override is set, each record is also printed to logcat with four-space
        // indentation.
        Boolean print = AppConfigOverrides.getBooleanOverride(AppStrings.pref_config_print_remote_log_objects_to_console);
        if (Boolean.TRUE.equals(print)) {
            try {
                Log.v(LOGTAG, "Logging: " + msg.toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        pendingQueue.offer(msg);
    }

    /**
     * The extra properties are put after the fixed fields, so a key such as "level" in
     * moreProperties replaces them. The two server-time fields are put last and always win. A
     * JSONException drops the record, and enqueue is not called.
     */
    public static void write(String tag, Object message, String level, long timestamp, Map<String, Object> moreProperties) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(TIMESTAMP, timestamp);
            msg.put("tag", tag);
            msg.put(LEVEL, level);
            msg.put(MESSAGE, message);
            for (Map.Entry<String, Object> entry : moreProperties.entrySet()) {
                msg.put(entry.getKey(), entry.getValue());
            }
            msg.put(SERVER_TIMESTAMP, ServerClock.getInstance().getServerTime());
            msg.put(SERVER_TIMESTAMP_DELTA, ServerClock.getInstance().serverTimeDelta);
            enqueue(msg);
        } catch (JSONException e) {
            Log.e(LOGTAG, "Could not save log due to JSONException: " + e);
        }
    }

    /**
     * Synchronized so the final flush and the loop never write files at once. Example: with a
     * 500000-byte cap and files of 300000 and 250000 bytes (550000 in total), the oldest file is
     * deleted before writing. Only one file is removed per call, so the total can stay above the
     * cap. With a single file over the cap, the batch is discarded.
     */
    public static synchronized void saveLogs(List<JSONObject> actl) {
        if (actl.isEmpty()) {
            return;
        }
        try {
            File[] allFiles = appContext.getDir(LOG_FOLDER_NAME, Context.MODE_PRIVATE).listFiles();
            long size = 0;

            if (allFiles != null && allFiles.length > 0) {
                for (File file : allFiles) {
                    size += file.length();
                }
            }

            if (size > maxLogBytes) {
                int totalFiles = allFiles != null ? allFiles.length : 0;

                if (totalFiles > 1) {
                    File oldestFile = getOldestLogFile();
                    oldestFile.delete();
                } else {
                    // Not enough space to save logs
                    return;
                }
            }

            // Starts a new file named after the current epoch milliseconds when there is none or
            // the current one exceeds 1,000,000 bytes; this per-file limit is separate from
            // maxLogBytes.
            if (currentLogFile == null || currentLogFile.length() > 1000000) {
                // Create new file
                File logFolder = appContext.getDir(LOG_FOLDER_NAME, Context.MODE_PRIVATE);
                currentLogFile = new File(logFolder, Long.toString(System.currentTimeMillis()));
            }

            // Opened in append mode so earlier records in the file are kept.
            PrintStream ps = new PrintStream(new FileOutputStream(currentLogFile, true));

            for (JSONObject entry : actl) {
                try {
                    // A record carrying this key is a control message. It stores key to msg in
                    // appInfo, which is merged into every later record, and is not written itself.
                    if (entry.has("update-sticky-info")) {
                        appInfo.put(entry.getString(APP_KEY), entry.getString(APP_MSG));
                        continue;
                    }

                    // Replaces epoch milliseconds with formatted text. If a field is missing, the
                    // JSONException is logged and the record is still written with whatever was
                    // changed so far.
                    long currentTimestamp = entry.getLong(TIMESTAMP);
                    entry.remove(TIMESTAMP);
                    entry.put(TIMESTAMP, redshiftTodayFormat.format(currentTimestamp));

                    long currentServertimeStamp = entry.getLong(SERVER_TIMESTAMP);
                    entry.remove(SERVER_TIMESTAMP);
                    entry.put(SERVER_TIMESTAMP, redshiftTodayFormat.format(currentServertimeStamp));

                    if (!appInfo.isEmpty()) {
                        for (String app_key : appInfo.keySet()) {
                            entry.put(app_key, appInfo.get(app_key));
                        }
                    }
                } catch (JSONException e) {
                    Log.e(LOGTAG, "Got unexpected JSONException during preparation of json for storage: " + e);
                }
                // Keeps each record on exactly one line, the unit that postLogs2 reads and counts.
                ps.println(entry.toString().replace("\n", "\\n"));
            }
            ps.close();

        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, "Got unexpected FileNotFoundException while opening log file: " + e);
        }
    }
}
