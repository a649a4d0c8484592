/*
 * UI-thread task posted after a failed page load: it hides the progress bar and, unless
 * suppressError is set, shows a long toast asking the user to check the connection. Nothing
 * happens if the activity has since switched to another WebView, so a stale load cannot disturb
 * the current page.
 */
package app.drarevia.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import pl.sanktuarium.drarevia.MainActivity;

public final class ErrorToastTask implements Runnable {
    public final MainActivity activity;
    public final WebView webView;
    public final ProgressBar progressBar;
    /**
     * PageLoadTask passes its quietRefresh flag here, so quiet refreshes fail without a toast.
     */
    public final boolean suppressError;

    public ErrorToastTask(MainActivity activity, WebView webView, ProgressBar progressBar, boolean suppressError) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.suppressError = suppressError;
    }

    @Override
    public final void run() {
        if (activity.webView == webView) {
            progressBar.setVisibility(View.GONE);
            if (!suppressError) {
                Toast.makeText(activity, "Nie udało się wczytać danych. Sprawdź połączenie z internetem.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
