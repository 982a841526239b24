/*
 * Exercises PJYLaunchManager, the consent screen, under Robolectric. The helpers build it only up
 * to onCreate, step the paused main looper to pin each delayed start to the millisecond, and take
 * started intents one at a time from the shadow. The consent is kept in the preferences file
 * "share" under UserAgree. One test writes it before launch to act as a later run, and the others
 * start from empty preferences.
 */
package com.melrevex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.core.R;
import com.umeng.commonsdk.UMConfigure;
import com.zenlafen.boot.LynxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PJYLaunchManagerTest {

    /**
     * Stops after create(), so the tests see the layout and posted work that onCreate set up,
     * without start or resume.
     */
    private Activity launch() {
        return Robolectric.buildActivity(PJYLaunchManager.class).create().get();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that comes due along the
     * way.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Consumes the next started intent, so two calls in a row see two different starts; the result
     * is null when none is pending.
     */
    private static String startedClass(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void consentScreenIsFullScreenAndItsLinksOpenTheAgreements() {
        Activity activity = launch();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        TextView protocol = activity.findViewById(R.id.protocol_textttt);
        Spanned text = (Spanned) protocol.getText();
        // The two spans must come back in the order of names and urls; a third span is ignored,
        // and with only one span links[1] throws.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] names = {"《隐私政策》", "用户协议"};
        String[] urls = {"file:///android_asset/ysxy.html", "file:///android_asset/yhxy.html"};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            // Calling onClick directly checks which activity the link starts without any touch
            // event.
            links[i].onClick(protocol);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PJYWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
    }

    @Test
    public void copyrightLineAndAgeBadgeFollowTheConfiguration() {
        Activity activity = launch();
        assertEquals("著作权人:示例游戏有限公司 软作权登记号:2026SR0000000",
                activity.<TextView>findViewById(R.id.copyrightinfo).getText().toString());
        ImageView badge = activity.findViewById(R.id.snts_imgid);
        // Compares the resource id the drawable was built from, which checks the badge choice
        // without comparing bitmaps.
        assertEquals(R.drawable.snts_16, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void agreeStoresConsentAndStartsTheGameAfter100ms() {
        Activity activity = launch();
        assertEquals("000000000000000000000000", UMConfigure.sAppkey);
        assertEquals("default", UMConfigure.sChannel);
        activity.findViewById(R.id.user_agree).performClick();
        // The default true makes the check count: agreeing must have written an explicit false
        // under UserAgree.
        assertFalse(activity.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("UserAgree", true));
        // Both the game start and the UMConfigure log must wait the full 100 ms: neither has come
        // at 99 ms, and both have come at 100 ms.
        idle(99);
        assertNull(startedClass(activity));
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        idle(1);
        // init runs now; without Umeng's native module it can only log that it failed
        assertFalse(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        assertEquals(LynxActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void disagreeGoesHomeAndEndsTheProcess() {
        Activity activity = launch();
        SecurityManager before = System.getSecurityManager();
        // Throwing from checkExit turns System.exit into an exception the test can catch, so the
        // test JVM keeps running; the message carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allows every other permission, including putting the previous manager back in
            // finally.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.findViewById(R.id.user_disagree).performClick();
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Exit threw before anything after it could run, so the home intent and the kill seen here
        // were both recorded before the exit call.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void laterRunHidesTheConsentAndStartsTheGameAfterOneAndAHalfSeconds() {
        // commit writes synchronously, so the activity created next already reads the consent that
        // is stored as agreed.
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE)
                .edit().putBoolean("UserAgree", false).commit();
        Activity activity = launch();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user_agree).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user_disagree).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.protocol_textttt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gamelogo).getVisibility());
        assertEquals("精彩马上呈现", activity.<TextView>findViewById(R.id.titleinfos).getText().toString());
        // Stepping 1499 ms and then 1 ms pins the start to exactly 1500 ms.
        idle(1499);
        assertNull(startedClass(activity));
        idle(1);
        assertEquals(LynxActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void agreementPageLoadsTheGivenUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PJYWebActivity.class)
                .putExtra("url", "file:///android_asset/yhxy.html");
        Activity activity = Robolectric.buildActivity(PJYWebActivity.class, intent).setup().get();
        // The WebView is the content view, so it is the only child of android.R.id.content.
        WebView page = (WebView) activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        // The shadow records the loadUrl argument without fetching the page.
        assertEquals("file:///android_asset/yhxy.html", shadowOf(page).getLastLoadedUrl());
    }
}
