/*
 * Drives CustomPinEditTextView through its editText and reads each digit cell. A new digit shows
 * as typed, and every cell is masked with * once the main looper runs on. Deleting a digit empties
 * its cell. The listener receives the PIN once when four digits are in, with no second call for a
 * fifth.
 */
package app.parental2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinTextWatcherTest {

    /**
     * The cells are the view's children, in position order.
     */
    private static String cell(CustomPinEditTextView view, int i) {
        return ((TextView) view.getChildAt(i)).getText().toString();
    }

    @Test
    public void digitsShowThenMaskDeletionClearsAndFullPinIsReported() {
        CustomPinEditTextView view = new CustomPinEditTextView(RuntimeEnvironment.getApplication());
        final List<String> entered = new ArrayList<>();
        view.setOnPinEnteredListener(new CustomPinEditTextView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String pin) {
                entered.add(pin);
            }
        });

        view.editText.append("1");
        view.editText.append("2");
        assertEquals("2", cell(view, 1));
        // Runs the main looper 500 ms ahead; digits shown before this are masked after it.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("*", cell(view, 0));
        assertEquals("*", cell(view, 1));
        assertEquals("", cell(view, 2));

        view.editText.append("3");
        // Deletes the third character, the 3, from the underlying text.
        view.editText.getText().delete(2, 3);
        assertEquals("", cell(view, 2));
        assertEquals("*", cell(view, 1));

        view.editText.append("7");
        view.editText.append("9");
        assertEquals(1, entered.size());
        // The deleted 3 is not part of the reported PIN.
        assertEquals("1279", entered.get(0));
        view.editText.append("5");
        // A fifth digit does not trigger a second report.
        assertEquals(1, entered.size());
    }
}
