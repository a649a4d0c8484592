/*
 * Builds the tappable layer of the home screen over its artwork, or runs a deferred action while
 * the activity is still active. In layout mode it reads the measured size of the root frame and
 * derives a scale factor for each axis from the artwork grid. It then adds tiles, a gradient
 * separator and two pill buttons at scaled positions. Tiles get MainTask actions 0 to 7 and the
 * buttons get ActionClickListener actions 7 and 6, so one scaling keeps every hit area aligned
 * with the artwork at any screen size.
 */
package app.drarevia.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.sanktuarium.drarevia.MainActivity;
import pl.sanktuarium.drarevia.R;

public final class HomeLayoutTask implements Runnable {
    /**
     * Mode 0 runs the payload as a Runnable; any other value treats the payload as the root
     * FrameLayout to fill.
     */
    public final int mode;
    public final MainActivity activity;
    public final Object payload;

    public HomeLayoutTask(MainActivity activity, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                // The payload runs only while isActive returns true; otherwise it is dropped and
                // not retried.
                if (activity.isActive()) {
                    ((Runnable) payload).run();
                }
                return;
            default:
                FrameLayout root = (FrameLayout) payload;
                int w = root.getWidth();
                int h = root.getHeight();
                // A root that has not been measured yet reports zero size. Zero scale factors
                // would shrink every element to the one-pixel minimum, so nothing is added in that
                // case.
                if (w <= 0 || h <= 0) {
                    return;
                }

                // Each tile call passes four coordinates on the artwork grid, the root's width and
                // height, and a MainTask whose mode picks the action. The six calls form two rows
                // of three, with modes 0 to 2 on top and 3 to 5 below.
                activity.mapTile(root, 20, 548, 217, 732, w, h, new MainTask(activity, 0));
                activity.mapTile(root, 231, 548, 433, 732, w, h, new MainTask(activity, 1));
                activity.mapTile(root, 447, 548, 649, 732, w, h, new MainTask(activity, 2));
                activity.mapTile(root, 20, 744, 217, 926, w, h, new MainTask(activity, 3));
                activity.mapTile(root, 231, 744, 433, 926, w, h, new MainTask(activity, 4));
                activity.mapTile(root, 447, 744, 649, 926, w, h, new MainTask(activity, 5));

                View separator = new View(activity);
                separator.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.rgb(238, 225, 203), Color.rgb(235, 209, 181)}));
                // Positions below are given on the 666 x 1437 grid of the home screen artwork.
                float scaleX = (float) w / 666;
                float scaleY = (float) h / 1437;
                // Example: a root of 1332 x 2874 gives scaleX 2 and scaleY 2, so the separator is
                // 60 px wide and 378 px tall, at left 636 and top 1856. Math.max keeps each size
                // at least one pixel on very small roots; margins are not clamped.
                FrameLayout.LayoutParams splitParams = new FrameLayout.LayoutParams(Math.max(1, Math.round(30 * scaleX)), Math.max(1, Math.round(189 * scaleY)));
                splitParams.leftMargin = Math.round(318 * scaleX);
                splitParams.topMargin = Math.round(928 * scaleY);
                root.addView(separator, splitParams);

                TextView aboutButton = activity.createTextView("O aplikacji", 14, MainActivity.titleColor, false);
                // Text size is in raw pixels scaled by the vertical factor, so the label keeps its
                // proportion to the artwork instead of following the user's font scale setting.
                aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1.0F, 25 * scaleY));
                aboutButton.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                aboutButton.setGravity(Gravity.CENTER);
                aboutButton.setSingleLine(true);
                Drawable iInfo = activity.getDrawable(R.drawable.ic_info_app_brown);
                // getDrawable can return null, and then the button shows only its text. setBounds
                // is needed because setCompoundDrawables draws the icon at exactly the bounds it
                // is given.
                if (iInfo != null) {
                    int iconSize = Math.max(1, Math.round(54 * scaleY));
                    iInfo.setBounds(0, 0, iconSize, iconSize);
                    aboutButton.setCompoundDrawables(null, iInfo, null, null);
                }
                aboutButton.setCompoundDrawablePadding(Math.max(1, Math.round(7 * scaleY)));
                aboutButton.setPadding(Math.max(1, Math.round(6 * scaleX)), Math.max(1, Math.round(6 * scaleY)), Math.max(1, Math.round(6 * scaleX)), Math.max(1, Math.round(6 * scaleY)));
                GradientDrawable pillAbout = new GradientDrawable();
                pillAbout.setColor(Color.rgb(255, 249, 233));
                pillAbout.setCornerRadius(Math.max(1.0F, 15 * scaleY));
                pillAbout.setStroke(Math.max(1, Math.round(scaleY)), Color.rgb(195, 169, 130));
                aboutButton.setBackground(pillAbout);
                aboutButton.setClickable(true);
                aboutButton.setFocusable(true);
                aboutButton.setContentDescription("O aplikacji");
                aboutButton.setOnClickListener(new ActionClickListener(activity, 7));
                FrameLayout.LayoutParams aboutParams =
                        new FrameLayout.LayoutParams(
                                Math.max(1, Math.round(202 * scaleX)),
                                Math.max(1, Math.round(181 * scaleY)));
                // Both buttons are 202 x 181 grid units with their top at 932. Only the left edge
                // differs: 124 here and 340 for the exit button.
                aboutParams.leftMargin = Math.round(124 * scaleX);
                aboutParams.topMargin = Math.round(932 * scaleY);
                root.addView(aboutButton, aboutParams);

                TextView exitButton = activity.createTextView("Wyjście\nz aplikacji", 14, MainActivity.titleColor, false);
                exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1.0F, 25 * scaleY));
                exitButton.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                exitButton.setGravity(Gravity.CENTER);
                // Two lines are allowed because the label contains an explicit line break, and the
                // reduced spacing tightens them.
                exitButton.setMaxLines(2);
                exitButton.setLineSpacing(0, 0.96f);
                Drawable iExit = activity.getDrawable(R.drawable.ic_exit_app_brown);
                if (iExit != null) {
                    int iconSize = Math.max(1, Math.round(54 * scaleY));
                    iExit.setBounds(0, 0, iconSize, iconSize);
                    exitButton.setCompoundDrawables(null, iExit, null, null);
                }
                exitButton.setCompoundDrawablePadding(Math.max(1, Math.round(7 * scaleY)));
                exitButton.setPadding(Math.max(1, Math.round(6 * scaleX)), Math.max(1, Math.round(6 * scaleY)), Math.max(1, Math.round(6 * scaleX)), Math.max(1, Math.round(6 * scaleY)));
                GradientDrawable pillExit = new GradientDrawable();
                pillExit.setColor(Color.rgb(255, 249, 233));
                pillExit.setCornerRadius(Math.max(1.0F, 15 * scaleY));
                pillExit.setStroke(Math.max(1, Math.round(scaleY)), Color.rgb(195, 169, 130));
                exitButton.setBackground(pillExit);
                exitButton.setClickable(true);
                exitButton.setFocusable(true);
                exitButton.setContentDescription("Wyjście z aplikacji");
                exitButton.setOnClickListener(new ActionClickListener(activity, 6));
                FrameLayout.LayoutParams exitParams =
                        new FrameLayout.LayoutParams(
                                Math.max(1, Math.round(202 * scaleX)),
                                Math.max(1, Math.round(181 * scaleY)));
                exitParams.leftMargin = Math.round(340 * scaleX);
                exitParams.topMargin = Math.round(932 * scaleY);
                root.addView(exitButton, exitParams);

                // These two full-width tiles form the last rows: mode 6 opens the website and mode
                // 7 copies the account number.
                activity.mapTile(root, 20, 1119, 649, 1219, w, h, new MainTask(activity, 6));
                activity.mapTile(root, 20, 1228, 649, 1328, w, h, new MainTask(activity, 7));
                return;
        }
    }
}
