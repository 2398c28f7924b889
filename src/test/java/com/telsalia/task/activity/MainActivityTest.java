package com.telsalia.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.StartApp;
import com.telsalia.task.activity.shop.ShopListActivity;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(HTTP.SERVER);
        server.stop();
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openingTheAppShowsTheSitesWelcomePictureThenTheHomeTabWhoseDataNamesTheCentreTab() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("9x16", Session.shown((ImageView) welcome.findViewById(R.id.imageFirst))); // site/static/image/welcome.png
        Activity main = StartApp.openFrom(welcome, null);
        // the home data, then the notice ticker's next line
        Session.settle();
        Session.settle();
        String home = texts(main.findViewById(R.id.fragmentMainBox));
        assertTrue(home, home.contains("每日签到") && home.contains("欢迎使用任务平台"));
        // the site has shops
        TextView centre = main.findViewById(R.id.menuCenter);
        assertEquals("商家店铺", centre.getText().toString());
        centre.performClick();
        assertEquals(ShopListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSiteWithNoSliderPicturesStillGoesOnToTheHome() throws Exception {
        server.set("common", "slider", null);
        StartApp.openFrom(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), null);
    }

    @Test
    public void theHomeNoticesStopTurningOnceAnotherTabTakesTheHomesPlace() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.settle();
        View home = main.findViewById(R.id.mainRecycle);
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 1080, 8000);
        View notices = home.findViewById(R.id.id_main_switcher);
        main.findViewById(R.id.menuMine).performClick();
        Session.settle();
        View.OnClickListener shown = shadowOf(notices).getOnClickListener(); // each turn sets the line's own
        Session.settle();
        Session.settle();
        assertSame(shown, shadowOf(notices).getOnClickListener());
    }

    @Test
    public void loggingInFromTheMineTabShowsTheMember() throws Exception {
        Session.register("13800000001");
        Session.logout();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Session.settle();
        main.findViewById(R.id.menuMine).performClick();
        Session.settle();
        main.findViewById(R.id.loginOrRegister).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Session.settle();
        assertTrue(login.isFinishing());

        controller.pause().resume();
        Session.settle();
        assertEquals("UID: 00001", ((TextView) main.findViewById(R.id.realName)).getText().toString());
        assertEquals("管理员", ((TextView) main.findViewById(R.id.groupTitle)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChosenTabStandsOutOnAWholeBox() throws Exception {
        Session.register("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.settle();
        // the centre tab's icon moves no other tab down out of the bar
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.menuHome).getParent();
        for (int i = 0; i < tabs.getChildCount(); i++) assertEquals(0, tabs.getChildAt(i).getTop());

        main.findViewById(R.id.menuMine).performClick();
        Session.settle();
        View member = main.findViewById(R.id.tabGroupUser), admin = main.findViewById(R.id.tabGroupAdmin);
        admin.performClick();
        assertNotEquals(member.getBackground().getCurrent().getConstantState(), admin.getBackground().getCurrent().getConstantState());
    }
}
