package com.melrevex.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.core.R;
import com.umeng.commonsdk.UMConfigure;

//闪屏页
public class PJYLaunchManager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startactivity_layout);
        hideStatusBar();
        // hideStatusBar acts only on API 19 and above, so this line is what makes the window full
        // screen on older devices.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView copyrightInfo = findViewById(R.id.copyrightinfo);
        if (PJYTools.isNeedCopyright(PJYLaunchManager.this)) {
            String companyName = PJYTools.getCompany_name(PJYLaunchManager.this);
            String copyrightsId = PJYTools.getCopyrights_id(PJYLaunchManager.this);
            StringBuffer sb = new StringBuffer();
            sb.append("著作权人:");
            sb.append(companyName);
            sb.append(" 软作权登记号:");
            sb.append(copyrightsId);
            copyrightInfo.setText(sb.toString());
        } else {
            copyrightInfo.setText("");
        }

        //加载适龄提示标识
        ImageView pglogo = findViewById(R.id.snts_imgid);
        // Only the values "12" and "16" swap the image; any other value leaves the image the
        // layout defines.
        if (PJYTools.getAge_reminder(PJYLaunchManager.this).equals("12")) {
            pglogo.setImageResource(R.drawable.snts_12);
        } else if (PJYTools.getAge_reminder(PJYLaunchManager.this).equals("16")) {
            pglogo.setImageResource(R.drawable.snts_16);
        }

        SpannableString ss = new SpannableString("我们将严格遵守相关的法律法规保护您的个人信息安全。在您进入游戏之前，请您仔细阅读并点击同意《隐私政策》和《用户协议》。\n\n 在您使用本产品及服务过程中，您可能需要向我们授权以下权限信息，若您拒绝授权也不会影响其他功能得正常使用。\n\n1.为了便于我们发现游戏运行遇到得问题及时解决，游戏在静默状态下或在后台运行时收集AndroidID、OAID、MAC地址、基站位置、IMEI、IMSI、和应用安装列表等个人信息。\n");

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PJYLaunchManager.this, PJYWebActivity.class);
                intent.putExtra("url", "file:///android_asset/ysxy.html");
                startActivity(intent);
            }
        };
        // Span offsets are char indexes into the string above, start inclusive and end exclusive,
        // so any edit to the text before or inside the bracketed titles must move them or the
        // wrong characters become links.
        ss.setSpan(privacyPolicySpan, 45, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PJYLaunchManager.this, PJYWebActivity.class);
                intent.putExtra("url", "file:///android_asset/yhxy.html");
                startActivity(intent);
            }
        };
        ss.setSpan(userAgreementSpan, 53, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView protocol = findViewById(R.id.protocol_textttt);
        protocol.setText(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the spans
        // render but never fire.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView agree = findViewById(R.id.user_agree);
        ImageView disagree = findViewById(R.id.user_disagree);
        SharedPreferences preferences = getSharedPreferences("share", MODE_PRIVATE);
        // Despite its name, the stored value is true while consent is still pending: the default
        // true covers the first launch, and tapping agree writes false.
        boolean awaitingConsent = preferences.getBoolean("UserAgree", true);
        if (awaitingConsent) {
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the listener first makes any further tap do nothing, so launchGame
                    // is posted only once.
                    v.setOnClickListener(null);
                    SharedPreferences preferences = PJYLaunchManager.this.getSharedPreferences("share", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("UserAgree", false);
                    editor.apply();
                    Handler handler = new Handler();
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the false flag is already visible when launchGame runs 100 ms
                    // later.
                    handler.postDelayed(() -> launchGame(), 100);
                }
            });

            disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disagree sends the user to the home screen and then ends the process, so the
                    // consent flag stays true and the notice appears again on the next launch.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PJYLaunchManager.this.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
        } else {
            // Consent was already given: the buttons and notice are hidden, the game logo and a
            // loading title are shown, and the game starts after 1.5 s with no input.
            agree.setVisibility(View.INVISIBLE);
            disagree.setVisibility(View.INVISIBLE);
            ImageView gamelogo = findViewById(R.id.gamelogo);
            protocol.setVisibility(View.INVISIBLE);
            gamelogo.setVisibility(View.VISIBLE);
            TextView titleinfo = findViewById(R.id.titleinfos);
            titleinfo.setText("精彩马上呈现");
            Handler handler = new Handler();
            handler.postDelayed(this::launchGame, 1500);
        }

        //友盟预初始化
        UMConfigure.preInit(this, PJYTools.getGameId(PJYLaunchManager.this), PJYTools.getChannelName(PJYLaunchManager.this));
    }

    /**
     * On API 19 and above, sets the window full screen and asks the decor view to hide both the
     * status and navigation bars; below 19 it does nothing.
     */
    public void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
        }
    }

    private void launchGame() {
        // Full analytics init runs each time launchGame does, after the preInit from onCreate and
        // before any entry activity is tried.
        UMConfigure.init(this, PJYTools.getGameId(PJYLaunchManager.this), PJYTools.getChannelName(PJYLaunchManager.this), UMConfigure.DEVICE_TYPE_PHONE, "");

        try {
            // Entry activities are tried in this order and the first that loads and starts wins and
            // closes this screen.
            // ClassNotFoundException and ActivityNotFoundException both fall through to the next
            // name. If all three fail, nothing starts and this screen stays.
            Class<?> mainActivity = getClassLoader().loadClass("com.zenlafen.boot.LynxActivity");
            Intent intent = new Intent(this, mainActivity);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            try {
                // Second candidate, reached only when the first name fails to load or start.
                Class<?> mainActivity = getClassLoader().loadClass("com.orange.sdktest.MainActivity");
                Intent intent = new Intent(this, mainActivity);
                startActivity(intent);
                finish();
            } catch (Exception ee) {
                try {
                    // Last candidate; its failure is swallowed with no log.
                    Class<?> mainActivity = getClassLoader().loadClass("com.cocos.game.AppActivity");
                    Intent intent = new Intent(this, mainActivity);
                    startActivity(intent);
                    finish();
                } catch (Exception eee) {
                }
            }
        }
    }
}
