/*
 * Stand-in for the ad channel module com.orange.ManagerCenter, which a channel build supplies and
 * this project does not hold. It shows no real ads: banner and splash put a tappable placeholder
 * into their container, the interstitial is a toast and the reward video counts as watched.
 * Each call is logged under the tag "ManagerCenter" with its name.
 */
package com.orange;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevex.base.PJYAdListener;

public class ManagerCenter {
    private static final String TAG = "ManagerCenter";

    public static void initChannel(Activity activity) {
        Log.d(TAG, "initChannel");
    }

    public static void checkRewardVideo(Activity activity) {
        Log.d(TAG, "checkRewardVideo");
    }

    public static void exitGame(Activity activity) {
        Log.d(TAG, "exitGame");
        activity.finish();
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void showBanner(Activity activity, FrameLayout container, PJYAdListener listener) {
        Log.d(TAG, "showBanner");
        showPlaceholder(activity, container, "横幅广告", listener);
    }

    public static void showSplash(Activity activity, FrameLayout container, PJYAdListener listener) {
        Log.d(TAG, "showSplash");
        showPlaceholder(activity, container, "开屏广告", listener);
    }

    public static void showInterstitial(Activity activity) {
        Log.d(TAG, "showInterstitial");
        activity.runOnUiThread(() -> Toast.makeText(activity, "插屏广告", Toast.LENGTH_SHORT).show());
    }

    public static void showReward(Activity activity, PJYAdListener listener) {
        Log.d(TAG, "showReward");
        activity.runOnUiThread(() -> listener.onClose(true));
    }

    // A tap on the placeholder closes the ad.
    private static void showPlaceholder(Activity activity, FrameLayout container, String word, PJYAdListener listener) {
        activity.runOnUiThread(() -> {
            TextView ad = new TextView(activity);
            ad.setText(word);
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.rgb(255, 224, 130));
            ad.setMinHeight(150);
            ad.setOnClickListener(v -> listener.onClose(false));
            container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        });
    }
}
