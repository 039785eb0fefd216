/*
 * Periodically turns error records stored as a JSON array under the "ErrorLogs" preference into
 * error pings and hands them to the sender. The constructor registers the task with the handler
 * and takes config and sender from the given logger. Each run of shouldContinue reads the stored
 * array and packs entries into "|"-joined batches kept under a length limit. It passes each batch
 * to uploadErrorPing, which writes the batch into the config dictionary, expands the error URL and
 * sends it. The stored records are removed only when the final batch is sent successfully.
 */
package app.errorlog;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppErrorLogUploader extends BaseRequestHandler.ScheduledTask {
    /**
     * These stay null when no logger is given; shouldContinue checks config, but uploadErrorPing
     * reads both config and sender without a null check.
     */
    public PlaybackBridge config = null;
    public EventSender sender = null;
    public AppLogger logger = null;
    public AppErrorLogUploader(BaseRequestHandler handler, long interval, AppLogger appLogger)
    {
        // The interval has a floor of 2000, so 500 becomes 2000 while 5000 is kept as is.
        handler.super("AppErrorLogUploader", 0L, interval > 2000L ? interval : 2000L);

        this.logger = appLogger;
        if (appLogger != null) {
            this.config = appLogger.config;
            this.sender = appLogger.sender;
        }
    }

    @Override
    public boolean shouldContinue()
    {
        // Every path through this method, including the failure path, returns true.
        try {

            //without the logger core no error pings can be generated.
            if (this.logger.core == null)
            {
                logger.log('I', "There is no AppLogger object; hence Error Pings can't be generated.");
            }
            else
            {
                //read the error logs capture.
                JSONArray errorLogs = null;
                // A missing preferences object, a missing key or unparseable JSON all leave
                // errorLogs null, which is then reported as nothing to send.
                if (Logger2.preferences != null) {
                    String serialisedLogs = Logger2.preferences.getString("ErrorLogs", null);
                    if (serialisedLogs != null) {
                        try {
                            errorLogs = new JSONArray(serialisedLogs);
                        }
                        catch (JSONException ex) {
                            Log.e("MeasureKit", String.format("AppLogger: Exception occured while reading the error logs from Storage. %s", ex.getMessage()));
                        }
                    }
                }

                //nothing to send when there are no error logs.
                if (errorLogs == null)
                {
                    logger.log('I', "No more error logs present to be sent as Error Pings to Census.");
                }
                else
                {
                    if (this.config == null)
                    {
                        logger.log('E', "There is no config object. Hence Error Ping can't be generated.");
                    }
                    else
                    {
                        ParamsBase dict = this.config.dictionary;
                        if (dict == null)
                        {
                            logger.log('E', "There is no dictionary object. Hence Error Ping can't be generated.");
                        }
                        else
                        {
                            boolean parsed = true;
                            int maxLimit;
                            // A missing or empty value falls back to 1800; a non-numeric value
                            // throws NumberFormatException, which the catch at the end handles, so
                            // that run sends nothing.
                            String maxLimitStr = dict.get("nol_errorPingMaxLength");
                            if (maxLimitStr != null && !maxLimitStr.isEmpty()) {
                                maxLimit = Integer.parseInt(maxLimitStr);
                            } else {
                                maxLimit = Integer.parseInt("1800");
                            }
                        

                            //build the error pings from the logs.
                            logger.log('I', "Generating Error Pings and storing in UPLOAD table.");

                            StringBuilder errors = new StringBuilder("");
                            StringBuilder err = new StringBuilder("");
                          
                            // Each entry becomes "code=..,count=..,t1=..,t2=..,t3=..,msg=..", and
                            // entries in one batch are joined with "|". A missing key in an entry
                            // makes getInt, getLong or getString throw and ends the run.
                            for (int i = 0; i < errorLogs.length(); ++i) {
                                //grab an error log.
                                JSONObject item = errorLogs.getJSONObject(i);
                                if (item != null) {
                                    //read the values.
                                     int code = item.getInt("Code");
                                     int count = item.getInt("Count");
                                     long timestamp01 = item.getLong("Timestamp");
                                     long timestamp02 = item.getLong("Timestamp2");
                                     long timestamp03 = item.getLong("Timestamp3");
                                     String msg = item.getString("Description");

                                    //prepare the schema data.
                                    err.append("code=").append(code).append(",");
                                    err.append("count=").append(count).append(",");
                                    err.append("t1=").append(timestamp01).append(",");
                                    err.append("t2=").append(timestamp02).append(",");
                                    err.append("t3=").append(timestamp03).append(",");
                                    err.append("msg=").append(msg);

                                    //if the max length is reached; upload and clear the accumulated msg.
                                    if ((errors.length() + err.length()) > maxLimit) {
                                        //parse and upload the ping.
                                        uploadErrorPing(errors.toString());

                                        //reset the variables.
                                        errors.setLength(0);
                                        // This marks the batch as empty, so the next entry gets no
                                        // leading separator.
                                        parsed = true;
                                    }

                                    if(parsed == false)
                                    {
                                        //separate entries within the same ping.
                                        errors.append("|");
                                    }
                                    //now add the error msg to the pile.
                                    errors.append(err.toString());
                                    err.setLength(0);
                                    // After the first entry, each later entry in the batch is
                                    // preceded by "|".
                                    parsed = false;
                                }

                              }

                            //upload the last set of messages.
                            if (uploadErrorPing(errors.toString()) == true) {
                                //if the parse and upload were successful; delete the error logs.
                                if (Logger2.preferences != null) {
                                    SharedPreferences.Editor editor = Logger2.preferences.edit();
                                    editor.remove("ErrorLogs");
                                    // commit writes synchronously, so the next run does not see
                                    // the records again. On failure the records stay and are
                                    // retried on the next run.
                                    editor.commit();
                                }
                            }
                            else {
                                Log.e("MeasureKit", "Error Ping creation failed. Parsing and upload was not successful.");
                            }
                        }

                    }
                }
            }
           
        }
        catch (Exception e) {
            // The records survive any exception, because removal comes after all the sends;
            // batches already sent before the exception will be built and sent again on the next
            // run.
            logger.log(e,
                6,
                'E',
                "Error Ping creation failed.",
                new Object[0]);
        }

        return true;
    }

    /**
     * Returns true only when the expanded URL is non-empty and has been passed to the sender; it
     * says nothing about delivery.
     */
    public final boolean uploadErrorPing(String errorLog)
    {
        boolean parsed = false;
        long when = ThumbnailFetchRequest.currentTime();

        //replace the error tokens.
        ParamsBase dict = this.config.dictionary;
        if (dict == null)
        {
            logger.log('E', "There is no dictionary object. Hence Error Ping can't be parsed.");
        }
        else
        {
            // The message is stored before the expansion so the URL template can draw on it, and
            // it stays in the dictionary after the call.
            dict.put("nol_errorMessage", errorLog);

            //parse the error url.
            String errorUrl = dict.expand(dict.get("nol_errorURL"));
            if (errorUrl != null && !errorUrl.isEmpty())
            {
                logger.log('I', "ErrorPing generated : (%s)", new Object[]{errorUrl});
                this.sender.send(1, -1, 13, when, errorUrl);
                parsed = true;
            }
        }

        return parsed;
    }

}
