package pl.sanktuarium.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CemeteryTest extends AppTestBase {
    @Test
    public void tileOpensTheCemeterySiteAndCleansEachPage() throws Exception {
        MainActivity activity = launch();
        click(activity, "Cmentarz");
        WebView view = activity.webView;
        assertEquals("https://www.cemetery.example/", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://www.cemetery.example/");
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("swietaliturgiczne.html"));
        assertEquals(View.GONE, activity.contentFrame.getChildAt(1).getVisibility());
    }

    @Test
    public void cemeteryLinksStayInTheCemeteryScreen() throws Exception {
        MainActivity activity = launch();
        click(activity, "Zapowiedzi");
        activity.webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://cemetery.example/groby.html");
        find(activity, "Cmentarz");

        WebView view = activity.webView;
        WebViewClient client = view.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.cemetery.example/groby.html"));
        assertEquals(view, activity.webView);
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.parafia.example/katalog/intencjemszalne.html"));
        find(activity, "Intencje mszalne");
        assertEquals("file:///android_asset/site/katalog/intencjemszalne.html", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
