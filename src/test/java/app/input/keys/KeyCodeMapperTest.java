/*
 * Drives KeyCodeMapper with key-down events and a recording ActionHandler. Top-row and numpad
 * digits both reach onNumberKey with their digit, and GUIDE reaches onMenuKey. Keys are not
 * consumed when no handler is set or the key has no mapping.
 */
package app.input.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyCodeMapperTest {

    /**
     * Names of the handler methods called, in order. Every handler method returns true, so a false
     * from dispatch comes from the mapper itself.
     */
    private final List<String> calls = new ArrayList<>();

    private final ActionHandler handler = new ActionHandler() {
        @Override
        public boolean onPrimaryAction() {
            calls.add("primary");
            return true;
        }

        @Override
        public boolean onNumberKey(int number) {
            calls.add("number " + number);
            return true;
        }

        @Override
        public boolean onNextAction() {
            calls.add("next");
            return true;
        }

        @Override
        public boolean onMenuKey() {
            calls.add("menu");
            return true;
        }
    };

    private static boolean press(KeyNavigator navigator, int keyCode) {
        // The key code is passed both on its own and inside the ACTION_DOWN event that carries it.
        return navigator.dispatchKeyEvent(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void digitKeysOfBothRowsEnterTheirNumberAndGuideOpensTheMenu() {
        KeyCodeMapper mapper = new KeyCodeMapper();
        mapper.setActionHandler(handler);

        assertTrue(press(mapper, KeyEvent.KEYCODE_7));
        // The numpad digit yields the same number as the top-row digit.
        assertTrue(press(mapper, KeyEvent.KEYCODE_NUMPAD_3));
        // 0 is delivered as the number 0, like any other digit.
        assertTrue(press(mapper, KeyEvent.KEYCODE_0));
        assertTrue(press(mapper, KeyEvent.KEYCODE_GUIDE));

        assertEquals(Arrays.asList("number 7", "number 3", "number 0", "menu"), calls);
    }

    @Test
    public void unmappedKeysAndAMissingHandlerAreNotConsumed() {
        KeyCodeMapper mapper = new KeyCodeMapper();

        // With no handler set, even a digit is not consumed.
        assertFalse(press(mapper, KeyEvent.KEYCODE_5));

        mapper.setActionHandler(handler);
        assertFalse(press(mapper, KeyEvent.KEYCODE_A));
        // Neither press reached the handler.
        assertTrue(calls.isEmpty());
    }
}
