/*
 * Base configuration shared by players. The constructor stores the client strings, builds authJson
 * from the platform's android_id and a per-install client id, initializes DeviceInfo and makes
 * sure the cache directory exists. The client id lives in a csiid file under the app's data
 * directory, so it stays the same across launches until that file is removed. A subclass
 * constructor runs after all of this, so these fields are already set when it assigns its own.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.track.model.DeviceInfo;
import app.util.TextBuilders;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.SecureRandom;
import java.util.Random;

public abstract class PlayerConfig {
    public String authJson;
    public String cacheDir;
    public Context context;
    public String carrier;
    public String product;
    public String version;
    public String clientId;
    public String platform;
    public String profileId;

    public PlayerConfig(Context context, String kid, String eid, String cacheDir, String api, String s2SContext, String carrier, String product, String version, String platform, String clientId) {
        this.context = context;
        this.profileId = kid;
        this.cacheDir = cacheDir;
        this.carrier = carrier;
        this.product = product;
        this.version = version;
        this.platform = platform;
        this.clientId = clientId;
        String didAndroidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
        String csiidAndroid = "";

        String devicePkgName = this.context.getPackageName();
        // Fallback path, used only if the package manager lookup below throws; otherwise the
        // installed app's dataDir replaces it.
        String dataDir = Environment.getDataDirectory() + "/data/" + devicePkgName + "//files";
        try {
            PackageInfo pkinfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            dataDir = pkinfo.applicationInfo.dataDir;
        } catch (Exception e) {
            Log.e("d.a.a.e.a", TextBuilders.newBuilderOf("Failed to set dataDir with exception ").append(e.getMessage()).toString());
        }
        // the client id is read from the data dir, or generated once and stored there
        File csiidFile = new File(TextBuilders.concatTwo(dataDir, "/csiid"));
        try {
            // readLine strips line endings and the lines are joined without separators, so a
            // trailing newline in the file does not end up in the id.
            if (csiidFile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(csiidFile));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    csiidAndroid = csiidAndroid + line;
                }
                br.close();
            } else {
                Random r = new SecureRandom();
                StringBuilder sb = new StringBuilder();
                String characters = "0123456789abcdefghijklmnopqrstuvwxyz";
                // Draws 64 characters from a 36-symbol alphabet with SecureRandom, so each
                // character is a lowercase letter or digit and there are 36^64 possible ids.
                int rangeMax = characters.length();
                for (int i = 0; i < 64; i++) {
                    int randint = r.nextInt(rangeMax);
                    char randomChar = characters.charAt(randint);
                    sb.append(randomChar);
                }
                csiidAndroid = sb.toString();
                // If this write fails the catch below only logs, so this run still uses the
                // freshly generated id while the next launch generates another.
                BufferedWriter csiidWrite = new BufferedWriter(new FileWriter(csiidFile));
                csiidWrite.write(csiidAndroid);
                csiidWrite.close();
            }
        } catch (Exception e) {
            Log.e("d.a.a.e.a", "WARNING: failed to create csiid ");
        }

        // Produces text of the form {   "Val-1" : "default","Val-2": "<android_id>","Val-4":
        // "<csiid>"}, with both values inserted as they are.
        this.authJson = TextBuilders.concatThree(TextBuilders.concatFive("{   \"Val-1\" : \"", "default", "\",\"Val-2\": \"", didAndroidId, "\",\"Val-4\": \""), csiidAndroid, "\"}");
        DeviceInfo.init(this.context);
        String hardware = Build.HARDWARE;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        if (device.equalsIgnoreCase("g35emmc") && hardware.equalsIgnoreCase("amlogic")) {
            manufacturer.equalsIgnoreCase("SYMEREX");
        }

        TelephonyManager phone = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        phone.getPhoneType();

        // mkdir creates only the last path element, so the parent of cacheDir must already exist;
        // a failed mkdir is not reported.
        File dir = new File(this.cacheDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

}
