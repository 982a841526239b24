/*
 * Runs LynxActivity, which inherits the bridge PJYManagerCenter, against the stub ad channel and
 * reads the bridge's calls back from the log tag ManagerCenter, so each assertion counts channel
 * calls by name. startGame gives each test an activity that is fully set up. The bridge's static
 * state outlives a test, so startGame resets the music flag, and the background test puts the
 * process importance back at its end. Repeating work is driven by looper time. The background and
 * interstitial gaps use wall-clock seconds written into preferences, read against now().
 */
package com.melrevex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.melrevex.base.PJYManagerCenter.PJYBannerLocation;
import com.orange.core.R;
import com.zenlafen.boot.LynxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PJYManagerCenterTest {
    /**
     * Kept so that tests can take the activity through pause, stop, restart and recreate.
     */
    private ActivityController<LynxActivity> controller;
    private LynxActivity activity;

    @Before
    public void startGame() {
        // an hour-long track: Robolectric spins when a looping track ends
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // as at process start; the bridge's static state outlives a test
        PJYManagerCenter.enterBackgroundBgmIsOpen = true;
        // setup() runs create, start and resume, so initChannel, onStart and onResume are already
        // logged when a test begins.
        controller = Robolectric.buildActivity(LynxActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Returns the messages in the order they were logged, so comparing lists checks both which
     * calls came and their order.
     */
    private static List<String> channelCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ManagerCenter")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static int count(String call) {
        return Collections.frequency(channelCalls(), call);
    }

    /** Now in seconds, at least 200 ms before the next second begins. */
    private static long now() throws InterruptedException {
        // Leaving the last 200 ms of a second lets now() and the bridge's own clock, read a moment
        // later, fall in the same second; otherwise a gap set to exactly 8 or 10 seconds could be
        // read as one second more.
        while (System.currentTimeMillis() % 1000 > 800) {
            Thread.sleep(10);
        }
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Replaces the shadow ActivityManager's process list with this process alone, at the given
     * importance.
     */
    private void setProcessImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = activity.getApplicationInfo().processName;
        info.importance = importance;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    @Test
    public void initChannelThenChecksTheRewardVideoEvery20Seconds() {
        assertEquals(1, count("initChannel"));
        assertEquals(0, count("checkRewardVideo"));
        // idleFor moves looper time, so the repeat runs without real waiting: one check at 20 s
        // and a second at 40 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, count("checkRewardVideo"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(2, count("checkRewardVideo"));
        // a recreated activity replaces the check, it does not add one
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The count is three, not four: after recreate only one repeating check is left.
        assertEquals(3, count("checkRewardVideo"));
    }

    @Test
    public void backKeyGoesToTheChannelsExitGameOncePerPress() {
        // Neither half of the press is consumed, and exitGame is logged once for the pair, not
        // once for each event.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, count("exitGame"));
    }

    @Test
    public void lifecycleIsForwardedToTheChannel() {
        controller.pause().stop().destroy();
        // Each lifecycle step reaches the channel exactly once, in order, after initChannel.
        assertEquals(List.of("initChannel", "onStart", "onResume", "onPause", "onStop", "onDestroy"), channelCalls());
    }

    @Test
    public void musicPlaysOnResumeOnlyIfItPlayedAtTheLastStop() {
        assertTrue(PJYTools.isBgmPlaying());
        // Stopping pauses the music, and restart with resume plays it again because it was playing
        // at the stop.
        controller.pause().stop();
        assertFalse(PJYTools.isBgmPlaying());
        controller.restart().resume();
        assertTrue(PJYTools.isBgmPlaying());
        // to another activity of the game: its onResume comes before this one's onStop
        controller.pause();
        ActivityController<LynxActivity> next = Robolectric.buildActivity(LynxActivity.class).setup();
        // The next activity is already resumed, so the music is still playing after this stop.
        controller.stop();
        assertTrue(PJYTools.isBgmPlaying());
        // Paused by hand, so the music is not playing at next's stop, and next's resume must leave
        // it paused.
        PJYTools.pauseBgm();
        next.pause().stop().restart().resume();
        assertFalse(PJYTools.isBgmPlaying());
    }

    @Test
    public void backFromTheBackgroundAfterMoreThan8SecondsShowsAnInterstitial() throws InterruptedException {
        // With the process marked as cached, each restart below counts as a return from the
        // background.
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        for (int seconds = 8; seconds <= 9; seconds++) {
            controller.pause().stop();
            // Overwrites the time the stop wrote, in seconds: a gap of 8 s gives no interstitial
            // and 9 s gives one, so the gap must be more than 8 s.
            activity.getSharedPreferences("appEnterBackgroundTime", Context.MODE_PRIVATE).edit()
                    .putLong("appEnterBackgroundTime", now() - seconds).commit();
            controller.restart();
            assertEquals(seconds - 8, count("showInterstitial"));
        }
        // back in the game, another activity starts after the interstitial's cooldown
        activity.getSharedPreferences("D45HF7AKSDU67WVU89", Context.MODE_PRIVATE).edit()
                .putLong("D45HF7AKSDU67WVU89", now() - 11).commit();
        // Even though 11 s is past the cooldown, the count stays at 1: this start shows no
        // interstitial.
        PJYManagerCenter.onStart(activity);
        assertEquals(1, count("showInterstitial"));
        // back in the foreground, so that the next test starts there
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.stop();
    }

    @Test
    public void bannerShowsAtEachLocationAndItsLayerIsRemovedOnClose() {
        // Listed in the order of PJYBannerLocation.values(), so index i pairs each location with
        // its container; reordering the enum would break the pairing.
        int[] containers = {R.id.banner_containerBottom, R.id.banner_containerTop,
                R.id.banner_containerBottomLeft, R.id.banner_containerBottomCenter, R.id.banner_containerBottomRight,
                R.id.banner_containerTopLeft, R.id.banner_containerTopCenter, R.id.banner_containerTopRight};
        for (int i = 0; i < containers.length; i++) {
            PJYManagerCenter.showBanner(activity, PJYBannerLocation.values()[i]);
            assertEquals(1, activity.<FrameLayout>findViewById(containers[i]).getChildCount());
        }
        // A tap on the placeholder closes the banner, and its whole container leaves the view
        // tree, not just the ad inside it.
        activity.<FrameLayout>findViewById(R.id.banner_containerTopRight).getChildAt(0).performClick();
        assertNull(activity.findViewById(R.id.banner_containerTopRight));

        // Without a location the banner goes to the bottom container.
        PJYManagerCenter.showBanner(activity);
        assertEquals(1, activity.<FrameLayout>findViewById(R.id.banner_containerBottom).getChildCount());
        PJYManagerCenter.hiddenBanner(activity);
        assertNull(activity.findViewById(R.id.banner_containerBottom));
    }

    @Test
    public void splashFillsItsLayerUntilClosedAndEachCloseRemovesItsOwnLayer() {
        PJYManagerCenter.showSplash(activity);
        FrameLayout first = activity.findViewById(R.id.ad_container);
        assertEquals(1, first.getChildCount());
        // A second splash opens while the first is still shown; closing the first must remove only
        // its own layer and leave the second's container, a different view, in place.
        PJYManagerCenter.showSplash(activity);
        first.getChildAt(0).performClick();
        FrameLayout second = activity.findViewById(R.id.ad_container);
        assertNotSame(first, second);
        second.getChildAt(0).performClick();
        assertNull(activity.findViewById(R.id.ad_container));
    }

    @Test
    public void interstitialKeepsItsCooldownLongerWhileChecking() throws InterruptedException {
        // Each pair is {cooldown in seconds, isChecking as 0 or 1}: 10 s with isChecking false and
        // 100 s with it true.
        int[][] cooldowns = {{10, 0}, {100, 1}};
        for (int[] cooldown : cooldowns) {
            PJYTools.isChecking = cooldown[1] == 1;
            for (int seconds = cooldown[0]; seconds <= cooldown[0] + 1; seconds++) {
                int before = count("showInterstitial");
                activity.getSharedPreferences("D45HF7AKSDU67WVU89", Context.MODE_PRIVATE).edit()
                        .putLong("D45HF7AKSDU67WVU89", now() - seconds).commit();
                PJYManagerCenter.showInterstitial(activity);
                // For cooldown 10, a gap of 10 s adds no interstitial and a gap of 11 s adds one;
                // with 100 the same holds at 100 and 101.
                assertEquals(seconds - cooldown[0], count("showInterstitial") - before);
            }
        }
    }

    @Test
    public void rewardVideoReportsItsEnd() {
        boolean[] finished = {false};
        // The stub reports the video as watched through runOnUiThread, which runs at once on the
        // main thread, so finished is already set at the assertion.
        PJYManagerCenter.showReward(activity, isVideoFinished -> finished[0] = isVideoFinished);
        assertEquals(1, count("showReward"));
        assertTrue(finished[0]);
    }

    @Test
    public void removedAdsSkipBannerSplashAndInterstitialAndGrantTheReward() {
        // With 20 stored under this key, none of the ad calls below reaches the channel.
        activity.getSharedPreferences("FREEPAGEPLAYTIMES", Context.MODE_PRIVATE).edit()
                .putInt("FREEfJKSDJKKKFTIMES", 20).commit();
        PJYManagerCenter.showBanner(activity);
        PJYManagerCenter.showSplash(activity);
        PJYManagerCenter.showInterstitial(activity);
        boolean[] finished = {false};
        PJYManagerCenter.showReward(activity, isVideoFinished -> finished[0] = isVideoFinished);
        // The reward is still granted, and with true, although no video is shown.
        assertTrue(finished[0]);
        assertNull(activity.findViewById(R.id.banner_containerBottom));
        assertNull(activity.findViewById(R.id.ad_container));
        // Only the three calls from setup are logged, so no show call of any kind was forwarded.
        assertEquals(List.of("initChannel", "onStart", "onResume"), channelCalls());
    }
}
