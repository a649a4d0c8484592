package app.drarevia.ui;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import pl.sanktuarium.drarevia.MainActivity;

/**
 * WebViewClient that routes links to the activity's screens. Mode 0 handles every link itself;
 * other modes let cemetery pages load in the WebView and clean up page content after loading.
 */
public final class AppWebViewClient extends WebViewClient {
    /**
     * Selects behaviour: 0 sends every navigation through handleNavigation and cancels the load;
     * any other value uses shouldHandleNavigation's result and runs the cleanup script after each
     * page finishes.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * Hidden in onPageFinished in every mode; this class never makes it visible.
     */
    public final ProgressBar progressBar;

    public AppWebViewClient(MainActivity activity, ProgressBar progressBar, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.progressBar = progressBar;
    }

    public void handleNavigation(Uri uri) {
        // A null scheme or host becomes an empty string, so the equals and endsWith calls below
        // cannot throw; relative or opaque URIs simply match no branch.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();

        if ("app".equals(scheme) && "home".equals(host)) {
            activity.showStartScreen();
            return;
        }
        // Matches the bare domain or any subdomain; the leading dot in endsWith stops a host such
        // as fakecemetery.example from matching.
        if (("http".equals(scheme) || "https".equals(scheme)) && (host.equals("cemetery.example") || host.endsWith(".cemetery.example"))) {
            activity.showCemeteryScreen();
            return;
        }
        if (("http".equals(scheme) || "https".equals(scheme)) && (host.equals("parafia.example") || host.endsWith(".parafia.example"))) {
            String path = uri.getPath() == null ? "/" : uri.getPath().toLowerCase();
            if (path.endsWith("/ogloszeniaparafialne.html")) {
                activity.loadCachedPage("Ogłoszenia parafialne", "https://www.parafia.example/katalog/ogloszeniaparafialne.html", "file:///android_asset/site/katalog/ogloszeniaparafialne.html");
                return;
            }
            if (path.endsWith("/intencjemszalne.html")) {
                activity.loadCachedPage("Intencje mszalne", "https://www.parafia.example/katalog/intencjemszalne.html", "file:///android_asset/site/katalog/intencjemszalne.html");
                return;
            }
            if (path.endsWith("/zapowiedzi.html")) {
                activity.loadCachedPage("Zapowiedzi przedmałżeńskie", "https://www.parafia.example/katalog/zapowiedzi.html", "file:///android_asset/site/katalog/zapowiedzi.html");
                return;
            }
            // Root, index.html or index.php on the parish host mean home; any other parish path
            // leaves this block and goes to openLink.
            if ("/".equals(path) || path.endsWith("/index.html") || path.endsWith("/index.php")) {
                activity.showStartScreen();
                return;
            }
        }
        activity.openLink(uri.toString());
    }

    public boolean shouldHandleNavigation(Uri uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();

        if ("app".equals(scheme) && "home".equals(host)) {
            activity.showStartScreen();
            return true;
        }
        if (("http".equals(scheme) || "https".equals(scheme))
                && (host.equals("cemetery.example") || host.endsWith(".cemetery.example"))) {
            return false;
        }
        if (("http".equals(scheme) || "https".equals(scheme)) && (host.equals("parafia.example") || host.endsWith(".parafia.example"))) {
            String path = uri.getPath() == null ? "/" : uri.getPath().toLowerCase();
            if (path.endsWith("/ogloszeniaparafialne.html")) {
                activity.loadCachedPage("Ogłoszenia parafialne", "https://www.parafia.example/katalog/ogloszeniaparafialne.html", "file:///android_asset/site/katalog/ogloszeniaparafialne.html");
                return true;
            }
            if (path.endsWith("/intencjemszalne.html")) {
                activity.loadCachedPage("Intencje mszalne", "https://www.parafia.example/katalog/intencjemszalne.html", "file:///android_asset/site/katalog/intencjemszalne.html");
                return true;
            }
            if (path.endsWith("/zapowiedzi.html")) {
                activity.loadCachedPage("Zapowiedzi przedmałżeńskie", "https://www.parafia.example/katalog/zapowiedzi.html", "file:///android_asset/site/katalog/zapowiedzi.html");
                return true;
            }
            if ("/".equals(path) || path.endsWith("/index.html") || path.endsWith("/index.php")) {
                activity.showStartScreen();
                return true;
            }
        }
        activity.openLink(uri.toString());
        return true;
    }

    /**
     * Mode 0 only hides the progress bar; every other mode injects the cleanup script first.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0 -> progressBar.setVisibility(View.GONE);
            default -> {
                if (view != null) {
                    // Removes background images, seals, copyright notices and links to blocked pages
                    String cleanupJs = "(function(){"
                            + "var imgs=document.querySelectorAll('img');"
                            + "for(var i=imgs.length-1;i>=0;i--){"
                            + "var img=imgs[i];"
                            + "var src=(img.getAttribute('src')||'').toLowerCase();"
                            + "if(src.indexOf('mb.brak.tla.png')!==-1){"
                            + "var p=img.parentElement;"
                            + "if(p&&p.tagName==='P'&&p.children.length===1&&(p.textContent||'').trim()===''){p.remove();}"
                            + "else{img.remove();}"
                            + "}"
                            + "}"
                            + "var scope=document.querySelector('.content-area')||document.querySelector('.content');"
                            + "if(scope){"
                            + "var firstHeading=scope.querySelector('h1,h2,h3');"
                            + "var topImgs=scope.querySelectorAll('img');"
                            + "for(var ti=topImgs.length-1;ti>=0;ti--){"
                            + "var im=topImgs[ti];"
                            + "var isBefore=firstHeading&&((im.compareDocumentPosition(firstHeading)&Node.DOCUMENT_POSITION_FOLLOWING)!==0);"
                            + "var si=((im.getAttribute('src')||'')+' '+(im.getAttribute('alt')||'')+' '+(im.getAttribute('title')||'')).toLowerCase();"
                            + "var isSeal=si.indexOf('pieczec')!==-1||si.indexOf('pieczęć')!==-1;"
                            + "if(isBefore||isSeal){"
                            + "var par=im.parentElement;"
                            + "if(par&&par.tagName==='A'&&par.children.length===1){var pp=par.parentElement;par.remove();if(pp&&pp.children.length===0&&(pp.textContent||'').trim()==='')pp.remove();}"
                            + "else if(par&&par.tagName==='P'&&par.children.length===1&&(par.textContent||'').trim()===''){par.remove();}"
                            + "else{im.remove();}"
                            + "}"
                            + "}"
                            + "}"
                            + "var els=document.querySelectorAll('p,div,span,footer');"
                            + "for(var j=els.length-1;j>=0;j--){"
                            + "var el=els[j];"
                            + "var t=(el.textContent||'').replace(/ +/g,' ').trim().toLowerCase();"
                            + "if(t.indexOf('copyright')!==-1&&t.indexOf('sanktuarium maryjne drarevia')!==-1&&t.indexOf('wszelkie prawa autorskie zastrzeżone')!==-1){el.remove();}"
                            + "}"
                            + "var blocked=['przydroznekrzyzekapliczki.html','kronikawydarzen.html','standardyochronydziecitursko.html','deklaracja-dysponenta.docx','swietaliturgiczne.html','swietaliturgiczneruchome.html','wspomnienieswietych.html'];"
                            + "var links=document.querySelectorAll('a[href]');"
                            + "for(var k=links.length-1;k>=0;k--){"
                            + "var a=links[k];"
                            + "var h=(a.getAttribute('href')||'').toLowerCase();"
                            + "var rm=false;"
                            + "for(var b=0;b<blocked.length;b++){if(h.indexOf(blocked[b])!==-1){rm=true;break;}}"
                            + "if(rm){"
                            + "var li=a.closest?a.closest('li'):null;"
                            + "if(li){li.remove();}"
                            + "else{var pp=a.parentElement;if(pp&&pp.tagName==='P'&&pp.children.length===1){pp.remove();}else{a.remove();}}"
                            + "}"
                            + "}"
                            + "})();";
                    // Runs asynchronously with no result callback, so the progress bar below is
                    // hidden without waiting for the DOM edits.
                    view.evaluateJavascript(cleanupJs, null);
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReceivedError(
            WebView view,
            WebResourceRequest request,
            WebResourceError error
    ) {
        // Both branches call the base WebViewClient, so load errors get its default handling in
        // every mode.
        switch (mode) {
            case 1 -> {
                super.onReceivedError(view, request, error);
            }
            default -> super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(
            WebView view,
            WebResourceRequest request,
            WebResourceResponse errorResponse
    ) {
        // As with onReceivedError, every mode defers to the base implementation.
        switch (mode) {
            case 1 -> {
                super.onReceivedHttpError(view, request, errorResponse);
            }
            default -> super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    /**
     * String overload kept in step with the request overload below: mode 0 always cancels the load
     * after routing, while other modes return shouldHandleNavigation's verdict.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0 -> {
                handleNavigation(Uri.parse(url));
                return true;
            }
            default -> {
                return shouldHandleNavigation(Uri.parse(url));
            }
        }
    }

    /**
     * Request-based overload that the platform calls from API 24; it reads the URI from the
     * request and routes it the same way.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0 -> {
                handleNavigation(request.getUrl());
                return true;
            }
            default -> {
                return shouldHandleNavigation(request.getUrl());
            }
        }
    }
}
