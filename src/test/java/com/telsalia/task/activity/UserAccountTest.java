package com.telsalia.task.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.view.LockPatternView;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
    }

    @After
    public void tearDown() {
        ShareSDK.setAccount(Wechat.NAME, null);
        System.clearProperty(HTTP.SERVER);
        server.stop();
    }

    @Test
    public void registeringFromTheLoginScreenLeadsBackToLoginWithTheName() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.textMenu).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, next).setup().get();
        Session.settle();
        ((EditText) register.findViewById(R.id.username)).setText("13800000002");
        ((EditText) register.findViewById(R.id.password)).setText("secret1");
        ((EditText) register.findViewById(R.id.passwordConfirm)).setText("secret1");
        register.findViewById(R.id.btnRegister).performClick();
        Session.settle();
        assertEquals("同意网站服务条款后才能注册", ShadowToast.getTextOfLatestToast());

        ((android.widget.CheckBox) register.findViewById(R.id.regRule)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        Session.settle();
        assertEquals("注册成功，请登录！", ShadowToast.getTextOfLatestToast());
        next = shadowOf(register).getNextStartedActivity();
        login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        assertEquals("13800000002", ((TextView) login.findViewById(R.id.username)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Session.settle();
        assertEquals("欢迎您回来！管理员13800000002", ShadowToast.getTextOfLatestToast());
    }

    /** Draws through the given cells of the lock screen's 3 x 3 grid, laid out 300 x 300. */
    private static void draw(LockPatternView view, int... cells) {
        view.layout(0, 0, 300, 300);
        for (int i = 0; i < cells.length; i++) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    cells[i] % 3 * 100 + 50, cells[i] / 3 * 100 + 50, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 299, 0));
    }

    @Test
    public void unlockingWithAnExpiredSessionLeadsToLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("LockPattern_Prefs", Context.MODE_PRIVATE)
                .edit().putString("lockPattern", "0125").apply();
        PatternUnlockActivity lock = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        draw((LockPatternView) lock.findViewById(R.id.lockPattern), 0, 1, 2, 5);
        Session.settle();
        assertEquals("登录信息过期，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindingWeChatThenSettingThePatternSignsInOnThatAccount() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        HashMap<String, Object> weChat = new HashMap<>();
        weChat.put("nickname", "小明");
        weChat.put("sex", "1");
        weChat.put("headimgurl", "");
        weChat.put("unionid", "u-1");
        weChat.put("openid", "o-1");
        ShareSDK.setAccount(Wechat.NAME, weChat);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeChatActivity.class).putExtra("ac", "bind");
        WeChatActivity bind = Robolectric.buildActivity(WeChatActivity.class, intent).setup().get();
        bind.findViewById(R.id.weChatLogin).performClick();
        Session.settle();
        assertEquals("信誉级别 [ 管理员 ]", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());

        // forgotten pattern: the WeChat login of the login screen
        Session.logout();
        RuntimeEnvironment.getApplication().getSharedPreferences("LockPattern_Prefs", Context.MODE_PRIVATE)
                .edit().putString("lockPattern", "0125").apply();
        PatternUnlockActivity lock = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        lock.findViewById(R.id.forgotPassword).performClick();
        Intent next = shadowOf(lock).getNextStartedActivity();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        next = shadowOf(login).getNextStartedActivity();
        assertEquals("forget", next.getStringExtra("ac"));
        WeChatActivity weChatLogin = Robolectric.buildActivity(WeChatActivity.class, next).setup().get();
        weChatLogin.findViewById(R.id.weChatLogin).performClick();
        Session.settle();
        assertEquals("欢迎您回来！管理员13800000001", ShadowToast.getTextOfLatestToast());

        // a new pattern, drawn twice
        lock = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        LockPatternView pattern = lock.findViewById(R.id.lockPattern);
        draw(pattern, 0, 4, 8, 7);
        assertEquals("请再次绘制图案！", ((TextView) lock.findViewById(R.id.lockPatternTip)).getText().toString());
        draw(pattern, 0, 4, 8, 7);
        Session.settle();
        assertEquals("信誉级别 [ 管理员 ]", ShadowToast.getTextOfLatestToast());
        assertEquals("0487", RuntimeEnvironment.getApplication().getSharedPreferences("LockPattern_Prefs", Context.MODE_PRIVATE)
                .getString("lockPattern", null));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void bindingAPhoneTakesTheCodeSentToIt() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.phoneNumberBox).performClick();
        Intent bind = shadowOf(profile).getNextStartedActivity();
        SmsVerifyActivity sms = Robolectric.buildActivity(SmsVerifyActivity.class, bind).setup().get();
        ((EditText) sms.findViewById(R.id.phone)).setText("13912345678");
        sms.findViewById(R.id.sendCode).performClick();
        Session.settle();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        String code = server.smsSent.get("13912345678");
        ((EditText) sms.findViewById(R.id.code)).setText("000000"); // codes run from 100000
        sms.findViewById(R.id.btnVerify).performClick();
        Session.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) sms.findViewById(R.id.code)).setText(code);
        sms.findViewById(R.id.btnVerify).performClick();
        Session.settle();
        assertTrue(sms.isFinishing());
        shadowOf(profile).receiveResult(bind, Activity.RESULT_OK, shadowOf(sms).getResultIntent());
        assertEquals("13912345678", ((TextView) profile.findViewById(R.id.phoneNumber)).getText().toString());
        assertEquals("13912345678", Session.login("13800000001").getVariables().getSpace().get(0).getMobile()); // kept by the site
    }

    @Test
    public void savingTheAlipayAccountAndRealNameShowsThemInTheProfile() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.aliPayBox).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialogName)).setText("张三");
        ((TextView) dialog.findViewById(R.id.dialogNumber)).setText("zhangsan@alipay.com");
        dialog.findViewById(R.id.positive).performClick();
        Session.settle();
        assertEquals("zhangsan@alipay.com", ((TextView) profile.findViewById(R.id.payNumber)).getText().toString());

        profile.findViewById(R.id.idCardBox).performClick();
        ((TextView) dialog.findViewById(R.id.dialogNumber)).setText("110105194912310021");
        dialog.findViewById(R.id.positive).performClick();
        Session.settle();
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.dialogNumber)).setText("11010519491231002X");
        dialog.findViewById(R.id.positive).performClick();
        Session.settle();
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("11010519491231002X", ((TextView) profile.findViewById(R.id.cardNumber)).getText().toString());

        // verified: the name stays, whatever the Alipay dialog sends
        profile.findViewById(R.id.aliPayBox).performClick();
        assertEquals("张三（已实名，不可更改）", ((TextView) dialog.findViewById(R.id.dialogName)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        Session.settle();
        assertEquals("张三", ((TextView) profile.findViewById(R.id.realName)).getText().toString());
    }
}
