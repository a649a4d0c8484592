/*
 * Dialog button listener that asks the held activity to show its about screen, whichever button
 * was pressed; the dialog and button index are ignored.
 */
package app.drarevia.ui;

import android.content.DialogInterface;

import pl.sanktuarium.drarevia.MainActivity;

public final class AboutScreenClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AboutScreenClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showAboutScreen();
    }
}
