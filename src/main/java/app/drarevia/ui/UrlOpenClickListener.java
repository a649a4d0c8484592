/*
 * Opens the stored URL through the activity's openLink when a dialog button is pressed.
 * UpdateDialogTask builds it for its download buttons, passing mode 0 from the silent-check dialog
 * and 1 from the manual one.
 */
package app.drarevia.ui;

import android.content.DialogInterface;

import pl.sanktuarium.drarevia.MainActivity;

public final class UrlOpenClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public final int mode;

    public UrlOpenClickListener(MainActivity activity, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                activity.openLink(url);
                return;
            }
            default: {
                activity.openLink(url);
                return;
            }
        }
    }
}
