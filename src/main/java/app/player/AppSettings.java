/*
 * Holds a process-wide log level that a JSON file on external storage can override.
 * loadDebugConfig reads the whole file through readFile, parses it as one JSON object and hands
 * each key and integer value to setLogLevel. Since logLevel is a public static field, whatever the
 * file sets is seen by all code that reads it.
 */
package app.player;

import android.os.Environment;
import android.util.Log;

import app.util.TextBuilders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

public class AppSettings {
    /**
     * Kept as is when the config file is absent, is not valid JSON, or does not set the engine
     * key.
     */
    public static int logLevel = 4;
    public static void loadDebugConfig(){
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            //Get the text file
            File file = new File(sdcard, "mobimedbg.config");
            //Read text from file
            JSONObject tracksInfo = new JSONObject(readFile(file));
            // A value that cannot be read as an int makes getInt throw, and the catch sits outside
            // the loop, so keys after it are not applied.
            Iterator<?> keys = tracksInfo.keys();
            while( keys.hasNext() ) {
                String key = (String) keys.next();
                // A README entry, matched ignoring case, is skipped so the file can carry a note
                // without it being read as a level.
                if ( key.compareToIgnoreCase("README")!=0){
                    setLogLevel(key, tracksInfo.getInt(key));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the lines joined with no separator; a missing file gives an empty string, and a read
     * error mid-file returns the lines read so far.
     */
    public static String readFile(File mconfigFile) {
        String allFinegerLines = "";

        try {
            if (mconfigFile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(mconfigFile));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    allFinegerLines = allFinegerLines + line;
                }
                br.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("d.a.a.e.d", TextBuilders.newBuilderOf("Failed to loadConfigFile() with exception ").append(e.getMessage()).toString());
        } catch (IOException e2) {
            Log.e("d.a.a.e.d", TextBuilders.newBuilderOf("Failed to loadConfigFile() with exception ").append(e2.getMessage()).toString());
        }
        return allFinegerLines;
    }

    public static void setLogLevel(String key, int logLevel2) {
        // 65535 is the largest char and matches none of the cases below, so an unrecognised key
        // falls to default; each hash case is confirmed with equals.
        char c = 65535;
        switch (key.hashCode()) {
            case -1329464424:
                if (key.equals("DASHJNI_LOG")) {
                    c = 2;
                    break;
                }
                break;
            case -1156223230:
                if (key.equals("MEDIA_ENGINE_LOG")) {
                    c = 0;
                    break;
                }
                break;
            case -574947767:
                if (key.equals("DASHKIT_LOG")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                logLevel = logLevel2;
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }
}
