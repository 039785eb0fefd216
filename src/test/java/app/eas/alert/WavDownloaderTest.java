/*
 * Checks that WavDownloader writes a response body to EAS_ALERT.wav in the given directory,
 * replacing the file from the previous download, and leaves nothing behind when the server answers
 * with an error. Each downloader runs over an OkHttpClient whose interceptor answers every request
 * itself and records its URL, so no network is used.
 */
package app.eas.alert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WavDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * URLs in the order the interceptors saw them. Every downloader built in one test shares this
     * list, so index 0 is the first request.
     */
    private final List<String> requested = new ArrayList<>();

    private WavDownloader downloader(int code, byte[] body) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    requested.add(chain.request().url().toString());
                    return new Response.Builder()
                            .request(chain.request())
                            .protocol(Protocol.HTTP_1_1)
                            .code(code)
                            .message("x")
                            .body(ResponseBody.create(MediaType.get("audio/wav"), body))
                            .build();
                })
                .build();
        return new WavDownloader(client);
    }

    @Test
    public void savesTheBodyAsTheAlertWavAndOverwritesTheLastOne() throws Exception {
        File dir = new File(folder.getRoot(), "cache/eas");
        // Each byte is its index cast to byte, wrapping after 127, so a truncated or partly
        // rewritten file would fail the array comparison.
        byte[] big = new byte[2500];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }

        File first = downloader(200, big).download(dir, new URL("https://h.example/eas/a1.wav"));
        assertArrayEquals(big, Files.readAllBytes(first.toPath()));
        // A three-byte second body. If the old file were written over without truncation, its
        // remaining bytes would still be there and the later comparison would fail.
        File second = downloader(200, new byte[]{1, 2, 3}).download(dir, new URL("https://h.example/eas/a2.wav"));

        assertEquals(new File(dir, "EAS_ALERT.wav"), first);
        assertEquals(first, second);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(second.toPath()));
        assertEquals("https://h.example/eas/a1.wav", requested.get(0));
    }

    @Test
    public void anUnsuccessfulResponseGivesNoFile() throws Exception {
        // newFolder creates the directory, so listing it afterwards counts only what the
        // downloader left.
        File dir = folder.newFolder("cache");

        assertNull(downloader(404, new byte[]{9}).download(dir, new URL("https://h.example/eas/gone.wav")));
        assertEquals(0, dir.list().length);
    }
}
