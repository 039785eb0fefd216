/*
 * Checks DmaRepository.fetchDma against a stub service whose answer the test swaps between calls.
 * A successful answer stores the DMA name and zip code. A failed answer clears both, while
 * fetchDma's result still completes without error.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.symerex.platform.core.dto.DmaResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DmaRepositoryTest {

    private final List<String> asked = new ArrayList<>();
    /**
     * Read each time the stub is called, so setting it before a fetch decides that fetch's
     * outcome.
     */
    private Single<DmaResponse> answer;

    private final DmaRepository repository = new DmaRepository((contentType, zipCode, ipAddress, authorization) -> {
        // Records the content type and zip code of each request; the other arguments are ignored.
        asked.add(contentType + ":" + zipCode);
        return answer;
    });

    @Test
    public void fetchKeepsTheDmaAndAFailureClearsItWithoutFailing() {
        DmaResponse response = new DmaResponse();
        response.dmaName = "Denver";
        response.zipCode = "80202";
        answer = Single.just(response);

        repository.fetchDma("80202").await();

        assertEquals("Denver", repository.getDmaName());
        assertEquals("80202", repository.getZipCode());

        answer = Single.error(new IOException("offline"));
        // A null zip code is still passed to the service, as the recorded account:null shows.
        // await would throw if the error reached the caller.
        repository.fetchDma(null).await();

        assertNull(repository.getDmaName());
        assertNull(repository.getZipCode());
        assertEquals(List.of("account:80202", "account:null"), asked);
    }
}
