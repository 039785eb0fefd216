/*
 * Makes the local backend refuse the paths under /core/ for this class, launches the program and
 * waits for a dialog to show with a Close text on screen. It then checks that BACK leaves that
 * dialog showing, so the start-up error can't be dismissed.
 */
package app.run;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LocalBackend;

/** A start-up error with the network up: a fatal alert that can't be dismissed. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartErrorTest extends StartTest {

    /**
     * JUnit runs the inherited backend() before this method, so LocalBackend.current() already has
     * a started backend to configure.
     */
    @BeforeClass
    public static void knobs() {
        LocalBackend.current().setUnavailable("/core/");
    }

    @Test
    public void withTheNetworkUpAStartErrorIsFatal() throws Exception {
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 30000));
        assertTrue(host.texts().contains("Close"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is still showing after BACK.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
