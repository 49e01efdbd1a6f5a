/*
 * Shows a dialog of recommended games in which the picked entry opens that game's store page, and
 * a floating icon window over the activity whose click shows the same dialog. One shared instance
 * holds the activity last given to getInstance, and the icon view together with the window manager
 * it was added to, so hideRecommendedGameIcon can remove it. Both show methods post their work to
 * the activity's UI thread.
 */
package com.calvatro.gameinnerads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Cross-promotion: a list of recommended games that opens the picked one's store page, and a
 * floating icon over the activity that shows the list.
 */
public class GameInnerAds {

    private static GameInnerAds instance;

    private Activity mActivity;
    private WindowManager mWindowManager;
    private ImageView mIconView;

    /**
     * Each call replaces the stored activity, so later show calls use the activity passed last.
     */
    public static GameInnerAds getInstance(Activity activity) {
        if (instance == null) {
            instance = new GameInnerAds();
        }
        instance.mActivity = activity;
        return instance;
    }

    public void showRecommendedGameList() {
        // Captured once, so the posted work and the click handler keep using this activity even if
        // getInstance is later called with another one.
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String[] packages = activity.getResources().getStringArray(R.array.recommended_game_packages);
                new AlertDialog.Builder(activity)
                        .setTitle("Recommended games")
                        .setItems(R.array.recommended_game_titles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packages[which])));
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * @param format the icon window's pixel format, such as PixelFormat.TRANSLUCENT
     */
    public void showRecommendedGameIcon(final int format) {
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call while the icon is shown does nothing, so the window holds at most
                // one icon view.
                if (mIconView != null) {
                    return;
                }
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                layoutParams.format = format;
                // FLAG_NOT_FOCUSABLE keeps key input focus away from the icon window, and
                // TOP|START gravity places it in the top start corner at its own size.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                mIconView = new ImageView(activity);
                mIconView.setImageResource(R.drawable.recommended_games_icon);
                mIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRecommendedGameList();
                    }
                });
                // Kept so that hideRecommendedGameIcon removes the view from the same window
                // manager it was added to.
                mWindowManager = activity.getWindowManager();
                mWindowManager.addView(mIconView, layoutParams);
            }
        });
    }

    public void hideRecommendedGameIcon() {
        if (mIconView != null) {
            mWindowManager.removeView(mIconView);
            // Clearing the field turns a repeated hide into a no-op and lets a later show add the
            // icon again.
            mIconView = null;
        }
    }
}
