/*
 * Tests the app's update check against a version.json served through the AppTestBase helpers, with
 * versionCode 10 standing for the installed build. At launch the check runs silently and shows a
 * dialog only when the served code is newer and differs from a code already shown. The manual
 * check on the "O aplikacji" screen reports each outcome by toast or dialog. Every link passes
 * through MainActivity.safeUrl before the browser is opened.
 */
package pl.sanktuarium.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTestBase {
    static final String VERSION = "www.parafia.example/aplikacja/version.json";

    void serveVersion(int code, String apkUrl) throws Exception {
        // The versionName is derived from the code, so 11 gives "1.1" and 10 gives "1.0"; the test
        // asserts both strings.
        serve(VERSION, "{\"versionCode\": " + code + ", \"versionName\": \"1." + (code - 10) + "\", \"apkUrl\": \"" + apkUrl + "\", \"message\": \"Nowe godziny Mszy.\"}");
    }

    /**
     * Clicks a button of the newest dialog, lets queued work run, then returns the data URI of the
     * activity that was started, which is the link handed to the browser.
     */
    static String clickDialogButton(MainActivity activity, int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void silentCheckAtStartShowsTheDialogOncePerServerVersion() throws Exception {
        serveVersion(11, "https://www.parafia.example/aplikacja/nowa.apk");
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Dostępna nowa wersja", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Dostępna wersja: 1.1"));
        assertEquals("https://www.parafia.example/aplikacja/nowa.apk", clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE));

        // Resetting the shadow makes the following null check see only dialogs opened by the new
        // launch.
        ShadowAlertDialog.reset();
        launch();
        // Version 11 was already shown once, so a second launch stays silent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        serveVersion(12, "https://www.parafia.example/aplikacja/nowa.apk");
        MainActivity third = launch();
        // A newer code (12) brings the dialog back; the neutral button is expected to lead to the
        // screen holding the manual check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        find(third, "Sprawdź aktualizacje");
    }

    @Test
    public void manualCheckReportsEachOutcome() throws Exception {
        serveVersion(10, "https://www.parafia.example/");
        MainActivity activity = launch();
        // The served code equals the installed one, so the silent check shows nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(activity, "O aplikacji");
        click(activity, "Sprawdź aktualizacje");
        assertEquals("Masz najnowszą wersję aplikacji (1.0)", ShadowToast.getTextOfLatestToast());

        serveVersion(13, "https://www.parafia.example/aplikacja/nowa.apk");
        click(activity, "Sprawdź aktualizacje");
        // The manual check uses a different title from the one at startup.
        assertEquals("Dostępna aktualizacja", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("https://www.parafia.example/aplikacja/nowa.apk", clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE));

        // Removing the file makes the fetch fail.
        unserve(VERSION);
        click(activity, "Sprawdź aktualizacje");
        assertEquals("Nie udało się sprawdzić aktualizacji. Sprawdź połączenie z internetem.", ShadowToast.getTextOfLatestToast());

        // Setting the flag directly stands for a check that is still running.
        activity.loading = true;
        click(activity, "Sprawdź aktualizacje");
        assertEquals("Sprawdzanie aktualizacji już trwa…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyHttpLinksReachTheBrowser() throws Exception {
        serveVersion(11, "javascript:alert(1)");
        MainActivity activity = launch();
        // A javascript: link is replaced by the parish home page.
        assertEquals("https://www.parafia.example/", clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE));
        // Empty text, intent:, file: and upper-case javascript: all fall back the same way.
        for (String url : new String[]{"", "intent://x#Intent;end", "file:///sdcard/a.apk", "JAVASCRIPT:void(0)"}) {
            assertEquals("https://www.parafia.example/", MainActivity.safeUrl(url));
        }
        assertEquals("http://www.parafia.example/a.apk", MainActivity.safeUrl("http://www.parafia.example/a.apk"));
    }
}
