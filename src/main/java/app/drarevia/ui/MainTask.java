/*
 * Runs one of a fixed set of actions chosen by mode: opening cached pages, building the mass
 * schedule and contact screens, opening the website, copying the account number, checking the
 * server for a newer version, showing the result toasts and hiding the system bars. The update
 * check has two entry points that share the request and parsing steps. Mode 8 is started on a
 * worker thread by ActionClickListener and always reports back through mode 9, mode 10 or a kind 1
 * UpdateDialogTask. Mode 11 stays silent unless a newer versionCode appears that was not announced
 * before. Results reach the UI through runOnUiThreadIfActive, and mode 8 releases the activity's
 * loading flag when it ends.
 */
package app.drarevia.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import pl.sanktuarium.drarevia.MainActivity;

public final class MainTask implements Runnable {
    /**
     * Typed as KeyEvent.Callback because both Activity and View implement it: modes 0 to 11 cast
     * it to MainActivity, and the default mode casts it to View.
     */
    public final KeyEvent.Callback target;
    public final int mode;

    public MainTask(KeyEvent.Callback target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                ((MainActivity) target).loadCachedPage("Ogłoszenia parafialne", "https://www.parafia.example/katalog/ogloszeniaparafialne.html", "file:///android_asset/site/katalog/ogloszeniaparafialne.html");
                return;
            case 1:
                ((MainActivity) target).loadCachedPage("Intencje mszalne", "https://www.parafia.example/katalog/intencjemszalne.html", "file:///android_asset/site/katalog/intencjemszalne.html");
                return;
            case 2:
                ((MainActivity) target).loadCachedPage("Zapowiedzi przedmałżeńskie", "https://www.parafia.example/katalog/zapowiedzi.html", "file:///android_asset/site/katalog/zapowiedzi.html");
                return;
            case 3:
                {
                    MainActivity activity = (MainActivity) target;
                    // The schedule and contact screens follow the same order: call showScreen with
                    // a title, build a section inside a ScrollView, then add that view to
                    // contentFrame.
                    activity.showScreen("Msze");
                    ScrollView scrollView = new ScrollView(activity);
                    ViewGroup content = activity.createSectionHeader("Msze święte", "Nabożeństwa i porządek Mszy świętych");

                    content.addView(activity.createInfoCard("Niedziela", "7:00  •  9:00  •  11:00", "Od października do Wielkanocy: 9:00 i 11:00"));
                    content.addView(activity.createInfoCard("Święta", "11:00  •  19:00", "Od października do Wielkanocy: 9:00 i 11:00"));
                    content.addView(activity.createInfoCard("Dni powszednie", "18:00", "Porządek wg informacji na stronie sanktuarium"));
                    // An empty third argument is passed for cards that have no extra note.
                    content.addView(activity.createInfoCard("Nowenna do Matki Boskiej Turskiej", "9. dnia każdego miesiąca", ""));
                    content.addView(activity.createInfoCard("Pielgrzymka chorych", "Pierwsza niedziela lipca • 15:00", ""));

                    TextView note = activity.createTextView("Godziny mogą się zmienić przy świętach i uroczystościach. Przed wyjazdem warto sprawdzić aktualne ogłoszenia.", 14, MainActivity.mutedColor, false);
                    note.setPadding(activity.dp(4), activity.dp(12), activity.dp(4), activity.dp(12));
                    content.addView(note);

                    View announcements = activity.createButton("Sprawdź aktualne ogłoszenia");
                    // The button reuses ActionClickListener mode 5, which loads the announcements
                    // page.
                    announcements.setOnClickListener(new ActionClickListener(activity, 5));
                    content.addView(announcements, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(50)));

                    scrollView.addView(content);
                    activity.contentFrame.addView(scrollView);
                    return;
                }
            case 4:
                ((MainActivity) target).showCemeteryScreen();
                return;
            case 5:
                {
                    MainActivity activity = (MainActivity) target;
                    activity.showScreen("Kontakt");
                    ScrollView scrollView = new ScrollView(activity);
                    ViewGroup content = activity.createSectionHeader("Kontakt", "Parafia Przykładowa");

                    ViewGroup pastorCard = activity.createCard();
                    pastorCard.addView(activity.createTextView("Kustosz Sanktuarium", 18, MainActivity.titleColor, true));
                    pastorCard.addView(activity.createInfoText("Ks. Jan Kowalski"));
                    pastorCard.addView(activity.createInfoText("Przykładowa 1\n00-000 Przykładowo"));

                    View phone1 = activity.createHeading("☎ 600 000 001");
                    // Each line in the card gets its own ActionClickListener mode: 1 and 2 dial
                    // the two numbers and 3 writes to the listed address.
                    phone1.setOnClickListener(new ActionClickListener(activity, 1));
                    pastorCard.addView(phone1);

                    View phone2 = activity.createHeading("☎ 600 000 002");
                    phone2.setOnClickListener(new ActionClickListener(activity, 2));
                    pastorCard.addView(phone2);

                    View email = activity.createHeading("✉ kustosz@parafia.example");
                    email.setOnClickListener(new ActionClickListener(activity, 3));
                    pastorCard.addView(email);
                    int bottomMargin = activity.dp(14);
                    // The bottom margin separates this card from the admin card.
                    LinearLayout.LayoutParams pastorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    pastorParams.bottomMargin = bottomMargin;
                    content.addView(pastorCard, pastorParams);

                    ViewGroup adminCard = activity.createCard();
                    adminCard.addView(activity.createTextView("Administrator aplikacji", 18, MainActivity.titleColor, true));
                    View adminEmail = activity.createHeading("✉ admin@parafia.example");
                    adminEmail.setOnClickListener(new ActionClickListener(activity, 4));
                    adminCard.addView(adminEmail);
                    content.addView(adminCard);

                    scrollView.addView(content);
                    activity.contentFrame.addView(scrollView);
                    return;
                }
            case 6:
                ((MainActivity) target).openLink("https://www.parafia.example/");
                return;
            case 7:
                {
                    MainActivity copyActivity = (MainActivity) target;
                    ClipboardManager clipboard = (ClipboardManager) copyActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                    // getSystemService may return null; in that case nothing is copied and no
                    // toast appears.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("Numer konta Sanktuarium", "00 0000 0000 0000 0000 0000 0000"));
                        Toast.makeText(copyActivity, "Numer konta skopiowany", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            case 8:
                {
                    // Manual update check: always reports the result to the user.
                    MainActivity activity = (MainActivity) target;
                    HttpURLConnection connection = null;
                    try {
                        long checkedAt = System.currentTimeMillis();
                        // The current time makes each request URL unique. Together with disabled
                        // caching and the no-cache header, this keeps caches along the way from
                        // serving an older version file.
                        URL url = new URL("https://www.parafia.example/aplikacja/version.json?t=" + checkedAt);
                        connection = (HttpURLConnection) url.openConnection();
                        // The manual check waits up to seven seconds to connect and seven to read,
                        // longer than the five-second limits of the silent check in mode 11.
                        connection.setConnectTimeout(7000);
                        connection.setReadTimeout(7000);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("User-Agent", activity.userAgent());

                        int code = connection.getResponseCode();
                        // Any status outside 200 to 299 becomes an exception, so it reaches the
                        // same failure toast as network and JSON errors.
                        if (code < 200 || code >= 300) {
                            throw new Exception("HTTP " + code);
                        }

                        // The body is read through readLimited with a 65536-byte cap and decoded
                        // as UTF-8 before JSON parsing.
                        byte[] body = MainActivity.readLimited(connection.getInputStream(), 65536);
                        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                        // Missing fields fall back to defaults: versionCode reads as 0 and the
                        // strings as empty. The download address passes through safeUrl before
                        // use.
                        long serverVersion = json.optLong("versionCode", 0L);
                        String versionName = json.optString("versionName", "").trim();
                        String apkUrl = MainActivity.safeUrl(json.optString("apkUrl", "").trim());
                        String message = json.optString("message", "").trim();

                        // Example: installed versionCode 12 with a server value of 13 posts the
                        // kind 1 update dialog; a server value of 12, 11 or a missing 0 posts the
                        // up-to-date toast.
                        if (serverVersion > activity.getVersionCode()) {
                            activity.runOnUiThreadIfActive(new UpdateDialogTask(activity, versionName, apkUrl, message, 1));
                        } else {
                            activity.runOnUiThreadIfActive(new MainTask(activity, 9));
                        }
                    } catch (Exception ignoredException) {
                        // Every failure ends here, whether a timeout, a bad HTTP status or a
                        // malformed body, and shows the connection-failure toast.
                        activity.runOnUiThreadIfActive(new MainTask(activity, 10));
                    } finally {
                        // Cleared in finally so any outcome, including an exception, allows the
                        // next manual check; ActionClickListener set the flag before this thread
                        // started.
                        activity.loading = false;
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return;
                }
            case 9:
                {
                    MainActivity activity = (MainActivity) target;

                    // Toasts here and in mode 10 run on the UI thread, because mode 8 posts them
                    // through runOnUiThreadIfActive instead of showing them from the worker.
                    Toast.makeText(activity, "Masz najnowszą wersję aplikacji (" + activity.getVersionName() + ")", Toast.LENGTH_LONG).show();
                    return;
                }
            case 10:
                {
                    MainActivity activity = (MainActivity) target;

                    Toast.makeText(activity, "Nie udało się sprawdzić aktualizacji. Sprawdź połączenie z internetem.", Toast.LENGTH_LONG).show();
                    return;
                }
            case 11:
                {
                    // Silent background check: notifies only once per server version.
                    MainActivity activity = (MainActivity) target;
                    HttpURLConnection connection = null;
                    try {
                        long checkedAt = System.currentTimeMillis();
                        URL url = new URL("https://www.parafia.example/aplikacja/version.json?t=" + checkedAt);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("User-Agent", activity.userAgent());

                        int code = connection.getResponseCode();
                        // Unlike mode 8, a bad status simply ends the check without any message;
                        // the finally block still disconnects.
                        if (code < 200 || code >= 300) {
                            return;
                        }

                        byte[] body = MainActivity.readLimited(connection.getInputStream(), 65536);
                        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                        long serverVersion = json.optLong("versionCode", 0L);
                        String versionName = json.optString("versionName", "").trim();
                        String apkUrl = MainActivity.safeUrl(json.optString("apkUrl", "").trim());
                        String message = json.optString("message", "").trim();

                        if (serverVersion > activity.getVersionCode()) {
                            // The last announced server versionCode is kept in private
                            // preferences, so each new server version is announced once, even
                            // across restarts.
                            SharedPreferences prefs = activity.getSharedPreferences("update_notice_v57", Context.MODE_PRIVATE);
                            long lastNotified = prefs.getLong("last_notified_version_code", 0L);
                            // Example: installed 5, server 7 and stored 0 stores 7 and posts the
                            // kind 0 dialog. The next check with server 7 finds 7 stored and stays
                            // silent, and server 8 is announced again.
                            if (lastNotified != serverVersion) {
                                // The value is saved before posting, so even when UpdateDialogTask
                                // finds the activity inactive and shows nothing, that version is
                                // not offered again.
                                prefs.edit().putLong("last_notified_version_code", serverVersion).apply();
                                activity.runOnUiThreadIfActive(new UpdateDialogTask(activity, versionName, apkUrl, message, 0));
                            }
                        }
                    } catch (Exception ignoredException) {
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return;
                }
            default:
                {
                    // The default mode hides both status and navigation bars, and the helper lets
                    // a swipe reveal them for a moment; with no controller available nothing
                    // changes.
                    WindowInsetsController controller = ((View) target).getWindowInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                        WindowInsetsHelper.setTransientSwipeBars(controller);
                    }
                    return;
                }
        }
    }
}
