/*
 * Shows a full-screen overlay with a Facebook login button on top of a given activity. The overlay
 * is added straight to that activity's WindowManager, not placed in its layout. Pressing the
 * button runs CalvatroFacebookSDK.collectInfo with the caller's listener, and both the close
 * button and hideView remove the overlay. The window manager and view are kept in static fields,
 * so only the latest overlay is tracked and a second call to show replaces the references to the
 * first.
 */
package com.calvatro.fbsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calvatro.fbsdk.network.RequestSuccessOrNotListener;

public class UserLoginUI {

    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static LinearLayout floatLayout;


    public static void show(Activity activity, final RequestSuccessOrNotListener listener) {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE sends key input, such as the back button, to the activity underneath
        // instead of the overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;


        // 用户弹出框宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 用户弹出框高度
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        floatLayout = (LinearLayout) layoutInflater.inflate(R.layout.user_facebook_login, null);
        floatLayout.findViewById(R.id.fb_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // collectInfo may start a separate login activity. On success, the wrapper
                // listener from showFacebookLoginUI removes this overlay through hideView.
                CalvatroFacebookSDK.getInstance().collectInfo(listener);
            }
        });
        windowManager.addView(floatLayout, layoutParams);

        floatLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(floatLayout);
            }
        });
    }

    public static void hideView(){
        // Does nothing if show was never called.
        if(windowManager!= null && floatLayout != null){
            windowManager.removeView(floatLayout);
        }
    }

    /**
     * 实现dp到px的转换
     */
    public static int dpToPx(Context context, int dpValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the logical density, e.g. 10 dp at density 2 (320 dpi) gives 20 px.
        return Math.round(dpValue * displayMetrics.density);
    }
}
