/*
 * Reads the JSON asset pjy_config.json on first use and caches the parsed object in a static
 * field, so every getter reads the same data. parseConfiguration copies is_checking into the
 * public static isChecking flag, which keeps its value until something sets it again. One static
 * MediaPlayer plays the raw bgm track on a loop: playBgm creates it on first use and starts or
 * resumes it on every call, and pauseBgm pauses it only while it plays.
 */
package com.melrevex.base;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.orange.core.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the game's configuration, assets/pjy_config.json, once and keeps it; plays the looping
 * background music res/raw/bgm.
 */
public class PJYTools {
    public static final String TAG = "PJYTools";
    //审核期间为true，插屏间隔更长
    public static boolean isChecking = false;

    private static JSONObject configuration;
    private static MediaPlayer bgmPlayer;

    //解析配置
    public static void parseConfiguration(Activity activity) {
        // A missing key, or a configuration that failed to load, leaves the flag false.
        isChecking = configuration(activity).optBoolean("is_checking");
    }

    /**
     * On a failed read or parse the field stays null and an empty object is returned, so the
     * getters give false or "" and the asset is tried again on the next call.
     */
    private static JSONObject configuration(Context context) {
        if (configuration == null) {
            try (InputStream in = context.getAssets().open("pjy_config.json")) {
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // file throws here and takes the failure path.
                configuration = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                Log.d(TAG, "error = " + e.getMessage());
                return new JSONObject();
            }
        }
        return configuration;
    }

    public static boolean isNeedCopyright(Context context) {
        return configuration(context).optBoolean("need_copyright");
    }

    public static String getCompany_name(Context context) {
        return configuration(context).optString("company_name");
    }

    public static String getCopyrights_id(Context context) {
        return configuration(context).optString("copyrights_id");
    }

    public static String getAge_reminder(Context context) {
        return configuration(context).optString("age_reminder");
    }

    //友盟appkey
    public static String getGameId(Context context) {
        return configuration(context).optString("game_id");
    }

    public static String getChannelName(Context context) {
        return configuration(context).optString("channel_name");
    }

    public static void playBgm(Activity activity) {
        if (bgmPlayer == null) {
            // create returns null when the track cannot be prepared
            bgmPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.bgm);
            if (bgmPlayer == null) {
                return;
            }
            bgmPlayer.setLooping(true);
        }
        // This also resumes a player that pauseBgm paused; on a player that is already playing it
        // has no effect.
        bgmPlayer.start();
    }

    public static void pauseBgm() {
        if (isBgmPlaying()) {
            bgmPlayer.pause();
        }
    }

    public static boolean isBgmPlaying() {
        return bgmPlayer != null && bgmPlayer.isPlaying();
    }
}
