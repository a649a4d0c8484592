/*
 * UI-thread task that hides the progress bar only while the activity still shows the WebView it
 * was created for; PageLoadTask posts it when a quiet refresh returns content identical to the
 * cached copy.
 */
package app.drarevia.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import pl.sanktuarium.drarevia.MainActivity;

public final class HideProgressTask implements Runnable {
    public final MainActivity activity;
    public final WebView webView;
    public final ProgressBar progressBar;

    public HideProgressTask(MainActivity activity, WebView webView, ProgressBar progressBar) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        if (activity.webView == webView) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
