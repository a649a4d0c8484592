package pl.sanktuarium.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends AppTestBase {
    static final String[] TILES = {
            "Ogłoszenia", "Intencje", "Zapowiedzi", "Msze", "Cmentarz", "Kontakt", "Strona parafii", "Numer konta"
    };

    @Test
    public void startShowsArtworkTilesAndButtonsWithIcons() throws Exception {
        MainActivity activity = launch();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                activity.getWindow().getDecorView().getWindowInsetsController().getSystemBarsBehavior());
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ImageView artwork = (ImageView) root.getChildAt(0);
        assertEquals(R.drawable.home_artwork, shadowOf(artwork.getDrawable()).getCreatedFromResId());
        for (String tile : TILES) {
            assertTrue(tile, find(activity, tile).hasOnClickListeners());
        }
        assertNotNull(find(activity, "O aplikacji").getCompoundDrawables()[1]);
        assertNotNull(find(activity, "Wyjście\nz aplikacji").getCompoundDrawables()[1]);
    }

    @Test
    public void exitButtonFinishesTheActivity() throws Exception {
        MainActivity activity = launch();
        click(activity, "Wyjście");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void websiteBandOpensTheParishSite() throws Exception {
        MainActivity activity = launch();
        click(activity, "Strona parafii");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.parafia.example/", intent.getDataString());
    }

    @Test
    public void accountBandCopiesTheNumber() throws Exception {
        MainActivity activity = launch();
        click(activity, "Numer konta");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("00 0000 0000 0000 0000 0000 0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Numer konta skopiowany", ShadowToast.getTextOfLatestToast());
    }
}
