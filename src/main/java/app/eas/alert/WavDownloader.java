package app.eas.alert;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import lombok.SneakyThrows;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.HttpUrl;

/**
 * Provides mechanism to download wav files.
 *
 */
public class WavDownloader {

    public final okhttp3.OkHttpClient client;

    public WavDownloader(okhttp3.OkHttpClient client) {
        this.client = client;
    }


    /**
     * Downloads file from the given url and returns the file path
     *
     * @param fileDestinationDirectory destination directory to store the file
     * @param url the url from which the file can be downloaded
     * @return the file downloaded, if successful, otherwise null
     */
    @SneakyThrows
    public File download(File fileDestinationDirectory, URL url) {

        // null is returned only when the body is null or response.isSuccessful() is false. I/O errors are
        // logged and rethrown instead.
        File returnFilePath = null;

        // The IOException escapes undeclared through @SneakyThrows, and it is not logged a second
        // time by the catch below.
        if (!fileDestinationDirectory.exists() && !fileDestinationDirectory.mkdirs()) {
            RemoteLogHub.getInstance().log("SingleFileDownloader", EventConstants.LogLevel.ERROR,
                    "failed to download file at url {}, could not make destination directory: {}",
                    new Object[]{url, fileDestinationDirectory.toString()});
            throw new IOException("Could not make destination directory!");
        }

        // Every download writes the same EAS_ALERT.wav, and FileOutputStream truncates it, so the
        // previous alert file is overwritten.
        String filePath = fileDestinationDirectory + File.separator + "EAS_ALERT.wav";

        Request.Builder requestBuilder = new Request.Builder();
        // The null check comes after the directory step, so a null url still creates the
        // directory.
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        requestBuilder.url(HttpUrl.get(url.toString()));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        // try-with-resources closes the response on every path, errors included.
        try (Response response = FirebasePerfOkHttpClient.execute(call)) {
            ResponseBody responseBody = response.body();
            if ((responseBody != null) && response.isSuccessful()) {
                //write it to a file
                InputStream inputStream = responseBody.byteStream();
                try (OutputStream outputStream = new FileOutputStream(filePath)) {
                    int read = 0;
                    byte[] bytes = new byte[1024];

                    // Each write copies only the bytes that read returned, at most 1024 at a time.
                    while ((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                    }
                }

                // The file is returned only after its output stream has been closed.
                returnFilePath = new File(filePath);
            }
        } catch (IOException e) {
            RemoteLogHub.getInstance().log("SingleFileDownloader", EventConstants.LogLevel.ERROR,
                    "Failed to download file at url {} due to exception {}", new Object[]{url, e});
            RemoteLogHub.getInstance().log("SingleFileDownloader", EventConstants.LogLevel.ERROR,
                    StringUtils.getStackTraceString(e), new Object[0]);
            // Callers see the exception itself rather than a null result.
            throw e;
        }

        return returnFilePath;
    }
}
