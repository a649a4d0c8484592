/*
 * Static wrappers for window inset calls: one stops the decor from fitting system windows, the
 * other makes hidden system bars reappear briefly on a swipe.
 */
package app.drarevia.ui;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {
    public static void disableDecorFitting(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void setTransientSwipeBars(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
