/*
 * Maps a numeric mode to one click action, so one listener class serves many buttons. Modes 0 to 8
 * treat the target as the MainActivity and call its screen, dial, e-mail, page-loading, exit or
 * update-check methods. Any other mode runs the target as a Runnable. HomeLayoutTask and MainTask
 * create these listeners for the home, contact and schedule screens.
 */
package app.drarevia.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import pl.sanktuarium.drarevia.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int mode;

    public ActionClickListener(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override public void onClick(View view) {
        switch (mode) {
            case 0: {
                ((MainActivity) target).showStartScreen();
                return;
            }
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            case 1: {
                ((MainActivity) target).startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:600000001")));
                return;
            }
            case 2: {
                ((MainActivity) target).startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:600000002")));
                return;
            }
            case 3: {
                ((MainActivity) target).sendEmail("kustosz@parafia.example");
                return;
            }
            case 4: {
                ((MainActivity) target).sendEmail("admin@parafia.example");
                return;
            }
            case 5: {
                ((MainActivity) target).loadCachedPage("Ogłoszenia", "https://www.parafia.example/katalog/ogloszeniaparafialne.html", "file:///android_asset/site/katalog/ogloszeniaparafialne.html");
                return;
            }
            case 6: {
                ((MainActivity) target).finishAndRemoveTask();
                return;
            }
            case 7: {
                ((MainActivity) target).showAboutScreen();
                return;
            }
            case 8: {
                MainActivity activity = (MainActivity) target;

                // The flag is set here on the UI thread before the worker starts, so a second tap
                // during a check only shows a toast. MainTask mode 8 clears the flag in its
                // finally block.
                if (activity.loading) {
                    Toast.makeText(activity, "Sprawdzanie aktualizacji już trwa…", Toast.LENGTH_SHORT).show();
                } else {
                    activity.loading = true;
                    new Thread(new MainTask(activity, 8), "manual-update-check").start();
                }
                return;
            }
            default: {
                ((Runnable) target).run();
                return;
            }
        }
    }
}
