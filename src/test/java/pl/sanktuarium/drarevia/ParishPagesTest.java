package pl.sanktuarium.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.drarevia.ui.AppWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class ParishPagesTest extends AppTestBase {
    static final String PAGE = "www.parafia.example/katalog/ogloszeniaparafialne.html";
    static final String URL = "https://" + PAGE;

    static String shownHtml(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
    }

    static ProgressBar progressBar(MainActivity activity) {
        return (ProgressBar) activity.contentFrame.getChildAt(1);
    }

    @Test
    public void firstOpenShowsTheBundledPageThenTheFetchedOneAndStoresIt() throws Exception {
        serve(PAGE, "<p>Msza odpustowa o 11:00</p>");
        MainActivity activity = launch();
        find(activity, "Ogłoszenia").performClick();
        assertEquals("file:///android_asset/site/katalog/ogloszeniaparafialne.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertNull(shadowOf(activity.webView).getLastLoadDataWithBaseURL());
        settle();
        assertEquals(URL, shadowOf(activity.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shownHtml(activity).contains("<p>Msza odpustowa o 11:00</p>"));
        String today = new SimpleDateFormat("d.MM.yyyy", Locale.getDefault()).format(new Date());
        assertTrue(shownHtml(activity).contains("Pobrano ze strony parafii: " + today));
        assertTrue(shownHtml(activity).contains("href=\"app://home\""));
        assertEquals("<p>Msza odpustowa o 11:00</p>", activity.getSharedPreferences("page_cache", 0).getString("content:" + URL, null));
    }

    @Test
    public void storedCopyShowsAtOnceAndIsReplacedOnlyWhenChanged() throws Exception {
        serve(PAGE, "<p>stara</p>");
        MainActivity activity = launch();
        click(activity, "Ogłoszenia");
        click(activity, "‹ Start");

        serve(PAGE, "<p>nowa</p>");
        find(activity, "Ogłoszenia").performClick();
        assertTrue(shownHtml(activity).contains("<p>stara</p>"));
        settle();
        assertTrue(shownHtml(activity).contains("<p>nowa</p>"));
        click(activity, "‹ Start");

        find(activity, "Ogłoszenia").performClick();
        WebView view = activity.webView;
        assertTrue(shownHtml(activity).contains("<p>nowa</p>"));
        view.loadDataWithBaseURL(null, "shown before the refresh", "text/html", "UTF-8", null);
        settle();
        assertEquals("shown before the refresh", shownHtml(activity));
        assertEquals(View.GONE, progressBar(activity).getVisibility());
    }

    @Test
    public void siteDownShowsTheToastOnlyWithoutAStoredCopy() throws Exception {
        MainActivity activity = launch();
        click(activity, "Ogłoszenia");
        assertEquals("Nie udało się wczytać danych. Sprawdź połączenie z internetem.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progressBar(activity).getVisibility());
        click(activity, "‹ Start");

        serve(PAGE, "<p>zapisana</p>");
        click(activity, "Ogłoszenia");
        click(activity, "‹ Start");
        unserve(PAGE);
        ShadowToast.reset();
        click(activity, "Ogłoszenia");
        assertTrue(shownHtml(activity).contains("<p>zapisana</p>"));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, progressBar(activity).getVisibility());
    }

    @Test
    public void parishPageLinksAreRouted() throws Exception {
        MainActivity activity = launch();
        String[] homeLinks = {"app://home", "https://www.parafia.example/", "https://www.parafia.example/index.php"};
        for (String link : homeLinks) {
            click(activity, "Ogłoszenia");
            assertTrue(activity.webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, link));
            assertNull(activity.webView);
            settle();
            find(activity, "Numer konta");
        }
        click(activity, "Ogłoszenia");
        AppWebViewClient client = (AppWebViewClient) activity.webView.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://www.parafia.example/katalog/zapowiedzi.html"));
        find(activity, "Zapowiedzi przedmałżeńskie");
        assertEquals("file:///android_asset/site/katalog/zapowiedzi.html", shadowOf(activity.webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://www.example.org/strona.html"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.org/strona.html", intent.getDataString());
    }

    @Test
    public void readLimitedRefusesMoreThanTheLimit() throws Exception {
        assertEquals(5, MainActivity.readLimited(new ByteArrayInputStream(new byte[5]), 5).length);
        try {
            MainActivity.readLimited(new ByteArrayInputStream(new byte[20000]), 19999);
            fail("read past the limit");
        } catch (IOException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
