/*
 * Checks a purchase store that keeps rows in separate named tables, using a Robolectric
 * application context. A single test saves rows into three tables, reads one row back field by
 * field, then removes by offer id and drops a table. Each later assertion depends on the state the
 * earlier calls left behind.
 */
package app.vending.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.symerex.client.rest.data.PurchasedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseDatabaseTest {

    /**
     * Builds a purchase whose id comes from the offer id. It also sets a trial flag, a trial
     * duration and two SKU ids, so a round trip through the store can be checked on every field.
     */
    private static PurchasedData purchase(String offerId, String status) {
        PurchasedData data = new PurchasedData();
        data.id = "id-" + offerId;
        data.offer_id = offerId;
        data.status = status;
        data.has_trial = true;
        data.trial_remaining_duration = 42L;
        data.sku_ids = Arrays.asList("s1", "s2");
        return data;
    }

    @Test
    public void savedRowsReplaceByOfferIdAndRemoveClearsEveryTable() {
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());

        assertTrue(db.saveAll("content", Arrays.asList(purchase("a", "active"), purchase("b", "active"))));
        // Saving offer a again into the same table replaces its row instead of adding one, which
        // is why content still holds two rows below.
        assertTrue(db.save("content", purchase("a", "canceled")));
        assertTrue(db.save("mhd", purchase("a", "active")));
        assertTrue(db.save("expired_trial", purchase("b", "expired")));

        List<PurchasedData> content = db.getPurchases("content");
        assertEquals(2, content.size());
        // Row order on reading is not asserted, so the row for offer a is picked by its offer id.
        PurchasedData a = content.get(0).offer_id.equals("a") ? content.get(0) : content.get(1);
        assertEquals("canceled", a.status);
        assertTrue(a.has_trial);
        assertEquals(42L, a.trial_remaining_duration);
        assertEquals(Arrays.asList("s1", "s2"), a.sku_ids);

        // Removing offer a clears it from content and mhd. expired_trial only holds offer b, so it
        // keeps its row.
        assertTrue(db.removeByOfferId("a"));
        assertEquals(1, db.getPurchases("content").size());
        assertEquals("b", db.getPurchases("content").get(0).offer_id);
        assertEquals(0, db.getPurchases("mhd").size());
        assertEquals(1, db.getPurchases("expired_trial").size());

        // Dropping content empties only that table, and expired_trial still has its one row.
        assertTrue(db.dropTable("content"));
        assertEquals(0, db.getPurchases("content").size());
        assertEquals(1, db.getPurchases("expired_trial").size());
    }
}
