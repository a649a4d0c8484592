/*
 * Shows an update dialog or delivers fetched HTML to a WebView, depending on kind. Kind 0 comes
 * from the silent check in MainTask mode 11 and adds a button for the about screen; kind 1 comes
 * from the manual check in mode 8. The four-argument constructor sets kind 2 and reuses the
 * fields: message holds the target WebView, versionName the base URL and apkUrl the HTML.
 */
package app.drarevia.ui;

import android.app.AlertDialog;
import android.webkit.WebView;

import pl.sanktuarium.drarevia.MainActivity;

public final class UpdateDialogTask implements Runnable {
    public final MainActivity activity;
    public final String versionName;
    public final String apkUrl;
    /**
     * Declared as Object so it can carry either the update note text or, for kind 2, the WebView.
     */
    public final Object message;
    public final int kind;

    public UpdateDialogTask(MainActivity activity, String versionName, String apkUrl, String message, int kind) {
        this.activity = activity;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.message = message;
        this.kind = kind;
    }

    public UpdateDialogTask(MainActivity activity, WebView targetWebView, String baseUrl, String html) {
        this.kind = 2;
        this.activity = activity;
        this.message = targetWebView;
        this.versionName = baseUrl;
        this.apkUrl = html;
    }

    @Override public void run() {
        String infoText;
        StringBuilder builder;
        switch (kind) {
            case 0:
                // Both dialog kinds return without a dialog when isActive reports false.
                if (!activity.isActive()) {
                    return;
                }
                // An empty versionName from the server is replaced by a fixed word rather than
                // left blank.
                String availableVersion = versionName.isEmpty() ? "nowsza" : versionName;
                builder = new StringBuilder();
                builder.append("Na serwerze jest dostępna nowsza wersja aplikacji.\n\n")
                        .append("Zainstalowana wersja: ").append(activity.getVersionName()).append("\n")
                        .append("Dostępna wersja: ").append(availableVersion);
                // The cast holds because the five-argument constructor only accepts a String
                // message; an empty note adds no section.
                infoText = (String) message;

                if (!infoText.isEmpty()) {
                    builder.append("\n\nInformacja o aktualizacji:\n").append(infoText);
                }
                builder.append("\n\nAktualizacja nie instaluje się automatycznie.");

                // The download button opens apkUrl through UrlOpenClickListener; the negative
                // button has no listener and only dismisses the dialog.
                new AlertDialog.Builder(activity).setTitle("Dostępna nowa wersja").setMessage(builder.toString()).setPositiveButton("Pobierz", new UrlOpenClickListener(activity, apkUrl, 0)).setNeutralButton("O aplikacji", new AboutScreenClickListener(activity)).setNegativeButton("Później", null).show();
                return;
            case 1:
                if (!activity.isActive()) {
                    return;
                }
                availableVersion = versionName.isEmpty() ? "nowsza" : versionName;
                builder = new StringBuilder();
                builder.append("Dostępna jest nowa wersja aplikacji: ").append(availableVersion).append(".\n")
                        .append("Zainstalowana wersja: ").append(activity.getVersionName()).append(".");
                infoText = (String) message;

                if (!infoText.isEmpty()) {
                    builder.append("\n\n").append(infoText);
                }
                builder.append("\n\nPo pobraniu Android poprosi o zgodę na instalację aktualizacji.");

                new AlertDialog.Builder(activity).setTitle("Dostępna aktualizacja").setMessage(builder.toString()).setPositiveButton("Pobierz aktualizację", new UrlOpenClickListener(activity, apkUrl, 1)).setNegativeButton("Nie teraz", null).show();
                return;
            default:
                // Only load the HTML if the target WebView is still the activity's current one.
                if (activity.webView == message) {
                    ((WebView) message).loadDataWithBaseURL(this.versionName, this.apkUrl, "text/html", "UTF-8",
                            null);
                }
                return;
        }
    }
}
