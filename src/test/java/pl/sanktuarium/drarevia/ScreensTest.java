package pl.sanktuarium.drarevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {
    @Test
    public void massesListTheCardsAndOpenTheAnnouncements() throws Exception {
        MainActivity activity = launch();
        click(activity, "Msze");
        for (String card : new String[]{"Niedziela", "Święta", "Dni powszednie", "Nowenna do Matki Boskiej Turskiej", "Pielgrzymka chorych"}) {
            find(activity, card);
        }
        click(activity, "Sprawdź aktualne ogłoszenia");
        find(activity, "Ogłoszenia");
        assertEquals("file:///android_asset/site/katalog/ogloszeniaparafialne.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void contactDialsAndWrites() throws Exception {
        MainActivity activity = launch();
        click(activity, "Kontakt");
        String[][] lines = {
                {"600 000 001", Intent.ACTION_DIAL, "tel:600000001"},
                {"600 000 002", Intent.ACTION_DIAL, "tel:600000002"},
                {"kustosz@parafia.example", Intent.ACTION_SENDTO, "mailto:kustosz@parafia.example"},
                {"admin@parafia.example", Intent.ACTION_SENDTO, "mailto:admin@parafia.example"},
        };
        for (String[] line : lines) {
            click(activity, line[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(line[1], intent.getAction());
            assertEquals(line[2], intent.getDataString());
        }
    }

    @Test
    public void aboutShowsTheInstalledVersion() throws Exception {
        MainActivity activity = launch();
        click(activity, "O aplikacji");
        find(activity, "Sanktuarium Drarevia");
        find(activity, "1.0");
        find(activity, "Sprawdź aktualizacje");
    }

    @Test
    public void everyInnerScreenGoesBackToTheStart() throws Exception {
        MainActivity activity = launch();
        for (String tile : new String[]{"Ogłoszenia", "Intencje", "Zapowiedzi", "Msze", "Cmentarz", "Kontakt", "O aplikacji"}) {
            click(activity, tile);
            click(activity, "‹ Start");
            for (String startTile : StartScreenTest.TILES) {
                find(activity, startTile);
            }
        }
    }
}
