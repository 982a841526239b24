/*
 * Bridges the game's activities to a channel class loaded by name, com.orange.ManagerCenter. Every
 * lifecycle, key and ad call is forwarded by reflection, and any failure is logged and swallowed.
 * The static overloads let any activity forward its own callbacks; the overrides in this activity
 * call them with this. Static fields carry state across activities: the resumed activity, whether
 * the app went to the background and whether music was playing then, the banner and splash layers,
 * and the 20 s reward-video timer. Returning after more than 8 s in the background triggers an
 * interstitial, interstitials are rate-limited by a stored time, and ads are skipped once a stored
 * counter reaches 20.
 */
package com.melrevex.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.orange.core.R;

import java.lang.reflect.Method;
import java.util.List;

public class PJYManagerCenter extends AppCompatActivity {

    //退到后台的背景音乐是否播放，true，播放-false，停止
    static boolean enterBackgroundBgmIsOpen = true;
    /**
     * The single shared banner overlay; null means none is attached, and showBanner then inflates
     * a new one.
     */
    private static RelativeLayout mBannerLayer;
    /**
     * Most recently shown splash layer; closing an older layer leaves this reference alone.
     */
    private static RelativeLayout mSplashLayer;
    //应用是否正处于前台，true-前台，false-后台
    private static boolean isCurrentRunningForeground = true;
    /**
     * Runs the reward-video timer chain; initChannel clears it and replaces it on each call.
     */
    private static Handler handler;
    // The last activity that forwarded onResume, until it forwards onPause.
    private static Activity mResumedActivity;
    /**
     * Used both as the preferences file name and as the key of the last interstitial time, in
     * seconds.
     */
    private static String LAST_OPEN_INTERS_TIME = "D45HF7AKSDU67WVU89";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(PJYTools.TAG, "PJYManagerCenter-onCreate");
        //首次进入初始化
        initChannel(PJYManagerCenter.this);
    }

    //首次进入初始化
    public static void initChannel(Activity activity) {
        //解析配置
        PJYTools.parseConfiguration(activity);

        // Configuration is parsed before the channel's initChannel runs. The Class object is
        // passed as the receiver, which Method.invoke ignores for a static method.
        try {
            Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
            Method initChannel = managerCenter.getMethod("initChannel", Activity.class);
            initChannel.invoke(managerCenter, activity);
        } catch (Exception e) {
            Log.d(PJYTools.TAG, "error = " + e.getMessage());
        }

        //每20秒检查一次激励视频广告的加载状态
        if (handler != null) {
            // Passing null removes every pending callback, which ends the previous timer chain so
            // repeated calls do not stack timers.
            handler.removeCallbacksAndMessages(null);
        }
        // new Handler() binds to the calling thread's looper, so initChannel must run on a thread
        // that has one, such as the main thread.
        handler = new Handler();
        // Reposts itself after every run, so the reward video check repeats every 20 s with the
        // activity captured here. Each initChannel call replaces the earlier chain.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(PJYTools.TAG, "定時器-20秒-更新視頻廣告加載信息");
                try {
                    Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
                    Method method = managerCenter.getMethod("checkRewardVideo", Activity.class);
                    method.invoke(managerCenter, activity);
                } catch (Exception e) {
                    Log.d(PJYTools.TAG, "error = " + e.getMessage());
                }

                // Reads the static field at run time, so the repost goes to whichever handler is
                // current.
                handler.postDelayed(this, 20000);
            }
        };
        // The first check runs 20 s after initChannel, not immediately.
        handler.postDelayed(runnable, 20000);
    }


    //监听系统物理按钮
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(PJYTools.TAG, "PJYManagerCenter-dispatchKeyEvent");
        // When the static helper returns false, super is skipped and the activity never handles
        // that key itself; for BACK, the channel's exitGame decides what happens instead of the
        // activity finishing.
        if (PJYManagerCenter.dispatchKeyEvent(this, event)) {
            return super.dispatchKeyEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Returns true for every key except BACK, telling callers to continue normal dispatch; for
     * BACK it returns false on both down and up.
     */
    public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {

        // BACK is swallowed even when the exitGame call fails; only its up event calls exitGame.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The down event is dropped without a call, so exitGame runs once per press, on
            // release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            //后退键交由渠道执行退出游戏逻辑
            try {
                Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
                Method method = managerCenter.getMethod("exitGame", Activity.class);
                method.invoke(managerCenter, activity);
            } catch (Exception e) {
                Log.d(PJYTools.TAG, "error = " + e.getMessage());
                return false;
            }

            return false;
        }

        return true;
    }

    protected void onResume() {
        super.onResume();
        Log.d(PJYTools.TAG, "PJYManagerCenter-onResume");
        onResume(this);
    }

    /**
     * Records the activity as resumed before forwarding, then plays or pauses music by the flag
     * the last background onStop stored. The flag starts true, so the first resume plays music.
     */
    public static void onResume(Activity activity) {
        mResumedActivity = activity;
        try {
            Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
            Method method = managerCenter.getMethod("onResume", Activity.class);
            method.invoke(managerCenter, activity);
        } catch (Exception e) {
            Log.d(PJYTools.TAG, "error = " + e.getMessage());
        }

        if (enterBackgroundBgmIsOpen) {
            PJYTools.playBgm(activity);
        } else {
            PJYTools.pauseBgm();
        }
    }

    protected void onPause() {
        super.onPause();
        Log.d(PJYTools.TAG, "PJYManagerCenter-onPause");
        onPause(this);
    }

    public static void onPause(Activity activity) {
        // Cleared only when the pausing activity is the one recorded, so a pause from another
        // activity does not erase the record.
        if (mResumedActivity == activity) {
            mResumedActivity = null;
        }
        try {
            Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
            Method method = managerCenter.getMethod("onPause", Activity.class);
            method.invoke(managerCenter, activity);
        } catch (Exception e) {
            Log.d(PJYTools.TAG, "error = " + e.getMessage());
            return;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.d(PJYTools.TAG, "PJYManagerCenter-onDestroy");
        onDestroy(this);
    }

    public static void onDestroy(Activity activity) {
        try {
            Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
            Method method = managerCenter.getMethod("onDestroy", Activity.class);
            method.invoke(managerCenter, activity);
        } catch (Exception e) {
            Log.d(PJYTools.TAG, "error = " + e.getMessage());
            return;
        }
    }

    //当這個 Activity 對用戶可見時
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(PJYTools.TAG, "PJYManagerCenter-onStart");
        onStart(this);
    }

    public static void onStart(Activity activity) {
        try {
            Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
            Method method = managerCenter.getMethod("onStart", Activity.class);
            method.invoke(managerCenter, activity);
        } catch (Exception e) {
            Log.d(PJYTools.TAG, "error = " + e.getMessage());
        }

        // The flag is false only after an onStop that found the app in the background, and that
        // onStop also stored the time. The first onStart after it sets the flag back.
        if (!isCurrentRunningForeground) {
            isCurrentRunningForeground = true;
            SharedPreferences preferences = activity.getSharedPreferences("appEnterBackgroundTime", Context.MODE_PRIVATE);
            // A missing value reads as 0.
            long lastTime = preferences.getLong("appEnterBackgroundTime", 0);//秒单位
            long currenttime = System.currentTimeMillis() / 1000;
            //处于后台时长
            long backTimes = currenttime - lastTime;

            // Example: stored 1000 and now 1009 gives 9 and shows an interstitial; now 1008 gives
            // 8 and does not. showInterstitial may still refuse by its own interval.
            if (backTimes > 8) {//與後台時長觸發插屏有關
                showInterstitial(activity);
            }

            Log.d(PJYTools.TAG, "PJYManagerCenter-处于后台时长 = " + (currenttime - lastTime));
        }
    }

    //当這個 Activity 要從可見改爲隱藏时
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(PJYTools.TAG, "PJYManagerCenter-onStop");
        onStop(this);
    }

    /**
     * Runs on every stop, including a move to another activity of the app; only a stop that finds
     * the app out of the foreground records the time.
     */
    public static void onStop(Activity activity) {
        try {
            Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
            Method method = managerCenter.getMethod("onStop", Activity.class);
            method.invoke(managerCenter, activity);
        } catch (Exception e) {
            Log.d(PJYTools.TAG, "error = " + e.getMessage());
        }

        // 是否处于前台
        boolean isRunningForeground = isRunningForeground(activity);
        // Overwritten on every stop, so a stop while still in the foreground leaves the flag true
        // and the next onStart skips the background check.
        isCurrentRunningForeground = isRunningForeground;
        if (!isRunningForeground) {
            long currenttime = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor sharedata = activity.getSharedPreferences("appEnterBackgroundTime", Context.MODE_PRIVATE).edit();
            sharedata.putLong("appEnterBackgroundTime", currenttime);
            // commit writes synchronously rather than in the background.
            sharedata.commit();
        }

        // When another activity has already resumed, music stays as its onResume set it.
        if (mResumedActivity != null) {
            return;
        }

        // The playing state is captured before pausing so the next onResume can restore it: music
        // that was off stays off.
        if (PJYTools.isBgmPlaying()) {
            enterBackgroundBgmIsOpen = true;
        } else {
            enterBackgroundBgmIsOpen = false;
        }

        PJYTools.pauseBgm();
    }

    /**
     * Returns true only when a running process of foreground importance has the same name as this
     * app's process.
     */
    public static boolean isRunningForeground(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (runningAppProcessInfo.processName.equals(activity.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs; permission results are not forwarded to the channel.
        Log.d(PJYTools.TAG, "PJYManagerCenter-onRequestPermissionsResult");
    }


    /**
     * Each value selects one container view in banner_layout through the switch in showBanner.
     */
    public enum PJYBannerLocation {
        Bottom,//竖屏-底部
        Top,//竖屏
        Lacdscape_left_bottom,//横屏
        Lacdscape_center_bottom,
        Lacdscape_right_bottom,
        Lacdscape_left_top,//横屏
        Lacdscape_center_top,
        Lacdscape_right_top
    }

    public static void showBanner(Activity activity) {
        // Bottom is the default position.
        PJYManagerCenter.showBanner(activity, PJYManagerCenter.PJYBannerLocation.Bottom);
    }

    public static void showBanner(final Activity activity, PJYBannerLocation location) {
        if (isRemoveAds(activity)) {
            return;
        }

        // Any current banner is removed first. On the UI thread, runOnUiThread runs this at once,
        // so mBannerLayer is null below and a fresh layer is inflated.
        hiddenBanner(activity);

        final RelativeLayout.LayoutParams layoutParamsBanner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // An anchor of 0 turns the CENTER_HORIZONTAL rule off.
        layoutParamsBanner.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

        if (mBannerLayer == null) {
            // Inflated with no parent and attached on the UI thread with full-size params, so the
            // layer spans the whole content area.
            mBannerLayer = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.banner_layout, null);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.addContentView(mBannerLayer, layoutParamsBanner);
                }
            });
        }

        FrameLayout container = null;

        switch (location) {
            case Top:

                container = mBannerLayer.findViewById(R.id.banner_containerTop);
                break;

            case Bottom:

                container = mBannerLayer.findViewById(R.id.banner_containerBottom);
                break;

            case Lacdscape_left_top:

                container = mBannerLayer.findViewById(R.id.banner_containerTopLeft);
                break;

            case Lacdscape_center_top:
                container = mBannerLayer.findViewById(R.id.banner_containerTopCenter);
                break;

            case Lacdscape_right_top:
                container = mBannerLayer.findViewById(R.id.banner_containerTopRight);
                break;

            case Lacdscape_left_bottom:
                container = mBannerLayer.findViewById(R.id.banner_containerBottomLeft);
                break;

            case Lacdscape_center_bottom:
                container = mBannerLayer.findViewById(R.id.banner_containerBottomCenter);
                break;

            case Lacdscape_right_bottom:
                container = mBannerLayer.findViewById(R.id.banner_containerBottomRight);
                break;
        }

        // A location with no matching container shows nothing and leaves the layer attached.
        if (container != null) {
            try {
                Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
                Method method = managerCenter.getMethod("showBanner", Activity.class, FrameLayout.class, PJYAdListener.class);
                method.invoke(managerCenter, activity, container, new PJYAdListener() {
                    @Override
                    public void onClose(boolean isVideoFinished) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The channel's close removes the layer and clears the field, so
                                // the next showBanner inflates again.
                                if (mBannerLayer != null && mBannerLayer.getParent() != null) {
                                    ((ViewGroup) mBannerLayer.getParent()).removeView(mBannerLayer);
                                }
                                mBannerLayer = null;
                            }
                        });
                    }
                });
            } catch (Exception e) {
                Log.d(PJYTools.TAG, "error = " + e.getMessage());
                return;
            }
        }
    }

    public static void hiddenBanner(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerLayer != null && mBannerLayer.getParent() != null) {
                    ((ViewGroup) mBannerLayer.getParent()).removeView(mBannerLayer);
                }
                mBannerLayer = null;
            }
        });
    }

    /**
     * Inflates a new full-screen layer on every call and gives its ad_container to the channel.
     * Each layer is removed when the channel reports its close.
     */
    public static void showSplash(final Activity activity) {
        if (isRemoveAds(activity)) {
            return;
        }

        final RelativeLayout.LayoutParams layoutParamsSplash = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsSplash.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsSplash.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

        final RelativeLayout splashLayer = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.splash_layout, null);
        // The field always points at the newest layer, and the container is looked up from it.
        mSplashLayer = splashLayer;
        FrameLayout container = mSplashLayer.findViewById(R.id.ad_container);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addContentView(splashLayer, layoutParamsSplash);
            }
        });

        if (container != null) {
            try {
                Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
                Method method = managerCenter.getMethod("showSplash", Activity.class, FrameLayout.class, PJYAdListener.class);
                method.invoke(managerCenter, activity, container, new PJYAdListener() {
                    @Override
                    public void onClose(boolean isVideoFinished) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (splashLayer.getParent() != null) {
                                    ((ViewGroup) splashLayer.getParent()).removeView(splashLayer);
                                }
                                // Only the newest layer clears the field, so closing an older
                                // splash while a newer one shows keeps the newer reference.
                                if (mSplashLayer == splashLayer) {
                                    mSplashLayer = null;
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                Log.d(PJYTools.TAG, "error = " + e.getMessage());
                return;
            }
        }
    }

    public static void showInterstitial(Activity activity) {
        if (isRemoveAds(activity)) {
            return;
        }

        SharedPreferences preferences = activity.getSharedPreferences(LAST_OPEN_INTERS_TIME, Context.MODE_PRIVATE);
        long lastTime = preferences.getLong(LAST_OPEN_INTERS_TIME, 0);//(s)
        long currenttime = System.currentTimeMillis() / 1000;

        // The minimum gap is 100 s while PJYTools.isChecking is set, otherwise 10 s.
        int interval = PJYTools.isChecking ? 100 : 10;//(s)
        // Example with a 10 s gap: last 1000 and now 1011 gives 11 and shows; now 1010 gives 10
        // and is skipped. A missing time reads as 0, so the first call passes.
        if (currenttime - lastTime > interval) {
            SharedPreferences.Editor sharedata = preferences.edit();
            // The time is stored before the channel call, so a call that fails still starts a new
            // interval.
            sharedata.putLong(LAST_OPEN_INTERS_TIME, currenttime);
            sharedata.commit();

            try {
                Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
                Method method = managerCenter.getMethod("showInterstitial", Activity.class);
                method.invoke(managerCenter, activity);
            } catch (Exception e) {
                Log.d(PJYTools.TAG, "error = " + e.getMessage());
                return;
            }
        } else {
            Log.d(PJYTools.TAG, "当前处于插屏时间间隔" + interval + "以内，取消本次插屏展示！");
        }
    }

    public static void showReward(Activity activity, PJYAdListener adListener) {
        if (isRemoveAds(activity)) {
            // With ads removed, the listener is told the video finished, so callers grant the
            // reward without an ad. If the reflective call fails, the listener is never called.
            adListener.onClose(true);
            return;
        }

        try {
            Class<?> managerCenter = PJYManagerCenter.class.getClassLoader().loadClass("com.orange.ManagerCenter");
            Method method = managerCenter.getMethod("showReward", Activity.class, PJYAdListener.class);
            method.invoke(managerCenter, activity, adListener);
        } catch (Exception e) {
            Log.d(PJYTools.TAG, "error = " + e.getMessage());
            return;
        }
    }

    private static boolean isRemoveAds(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("FREEPAGEPLAYTIMES", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = preferences.edit();
        // Ads are off once the stored count reaches 20; with no stored value the count is 0 and
        // ads stay on.
        int times = preferences.getInt("FREEfJKSDJKKKFTIMES", 0);
        return times >= 20;
    }
}
