package pl.sanktuarium.drarevia;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import sitestub.SiteStub;

/**
 * Drives MainActivity as a person would: launch, find what is shown, click, wait for threads.
 * Tests serve the sites from a folder of their own through the stand-in.
 */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder site = new TemporaryFolder();

    @Before
    public void startSite() throws IOException {
        SiteStub.start(site.getRoot().toPath());
    }

    /** Writes a file of the stand-in site, e.g. "www.parafia.example/aplikacja/version.json". */
    void serve(String path, String text) throws IOException {
        Path file = site.getRoot().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    void unserve(String path) throws IOException {
        Files.delete(site.getRoot().toPath().resolve(path));
    }

    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        settle();
        return activity;
    }

    /** Joins the app's background threads, then runs what they posted to the main looper. */
    static void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().endsWith("-check") || thread.getName().equals("page-load")) {
                thread.join(15000);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static TextView find(Activity activity, String text) {
        for (TextView view : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getText().toString().contains(text)) {
                return view;
            }
        }
        fail("Not shown: " + text);
        return null;
    }

    static void click(Activity activity, String text) throws InterruptedException {
        find(activity, text).performClick();
        settle();
    }
}
