/*
 * Background job that fetches a page with a cache-busting timestamp, saves the raw text to
 * preferences when caching is on, and posts at most one UI task through runOnUiThreadIfActive. A
 * failed fetch, or any exception after it, leaves the labelled block and ends in the error toast.
 * A successful run returns early, posting HideProgressTask or UpdateDialogTask, or nothing when
 * the activity has moved on.
 */
package app.drarevia.ui;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ProgressBar;

import pl.sanktuarium.drarevia.MainActivity;

/**
 * Downloads fresh page content, optionally stores it in the preferences and posts
 * the matching UI update (refresh, hide progress or error toast) to the activity.
 */
public final class PageLoadTask implements Runnable {
    public final MainActivity activity;
    public final WebView webView;
    public final String url;
    public final boolean cacheEnabled;
    public final SharedPreferences prefs;
    public final String cacheKey;
    public final String timestampKey;
    public final String template;
    public final String cachedContent;
    public final ProgressBar progressBar;
    public final boolean quietRefresh;

    public PageLoadTask(
            MainActivity activity,
            String url,
            boolean cacheEnabled,
            SharedPreferences prefs,
            String cacheKey,
            String timestampKey,
            WebView webView,
            String cachedContent,
            boolean quietRefresh,
            String template,
            ProgressBar progressBar
    ) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
        this.cacheEnabled = cacheEnabled;
        this.prefs = prefs;
        this.cacheKey = cacheKey;
        this.timestampKey = timestampKey;
        this.template = template;
        this.cachedContent = cachedContent;
        this.progressBar = progressBar;
        this.quietRefresh = quietRefresh;
    }

    @Override
    public final void run() {
        loadPage:
        {
            String freshUrl;
            String rawContent;
            long fetchedAt;
            // A URL that already has a query gains &app_refresh=<millis>, and one without gains
            // ?app_refresh=<millis>; the url field stays plain, so UpdateDialogTask receives the
            // address without the parameter.
            try {
                // Cache-busting query parameter so the server returns the current content
                freshUrl = url + (url.contains("?") ? "&" : "?") + "app_refresh=" + System.currentTimeMillis();
                rawContent = activity.fetchPage(freshUrl);
                // Taken after the download finishes; the same value is stored and passed to
                // buildPageHtml.
                fetchedAt = System.currentTimeMillis();
            } catch (Exception e) {
                break loadPage;
            }
            try {
                if (cacheEnabled) {
                    // The cache is written before the activity check, so fresh content is saved
                    // even when no WebView will show it; apply commits in the background.
                    prefs.edit().putString(cacheKey, rawContent).putLong(timestampKey, fetchedAt).apply();
                }
                // If the activity is inactive or now shows another WebView, the task returns
                // without posting anything, so an abandoned load neither refreshes the page nor
                // shows a toast.
                if (activity.isActive() && activity.webView == webView) {
                    // Identical content skips re-rendering only on a quiet refresh; a non-quiet
                    // load rebuilds the page even when nothing changed.
                    if (rawContent.equals(cachedContent) && quietRefresh) {
                        activity.runOnUiThreadIfActive(new HideProgressTask(activity, webView, progressBar));
                        return;
                    }
                    String finalHtml = MainActivity.buildPageHtml(template, rawContent, fetchedAt);
                    activity.runOnUiThreadIfActive(new UpdateDialogTask(activity, webView, url, finalHtml));
                    return;
                }
                return;
            } catch (Exception ignored) {
            }
        }
        // Reached only by the break or a caught exception; quietRefresh becomes suppressError, so
        // the bar is hidden but quiet refreshes show no toast.
        activity.runOnUiThreadIfActive(new ErrorToastTask(activity, webView, progressBar, quietRefresh));
    }
}
