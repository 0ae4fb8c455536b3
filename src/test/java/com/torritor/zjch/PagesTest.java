/*
 * Robolectric tests of the settings screen and the pages it reaches: account rows, logout,
 * sharing, the web pages and dialing from the about page. Login state is only the token string in
 * MyApplication's shared preferences, which login writes directly without AppTestBase. Screens,
 * dialogs and toasts are read through Robolectric shadows. Each getNextStartedActivity call,
 * including those inside started, removes one recorded intent, so every check consumes one start.
 */
package com.torritor.zjch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.dialog.MyDialogTextView;
import com.torritor.newproject.dialog.ShareDialog;
import com.torritor.zjch.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    static void login(String token) {
        // commit writes synchronously, so the token is in place before the next screen reads it.
        // An empty token counts as logged out, as settingRowsOpenTheirScreens shows.
        MyApplication.getSharedUserInfo().edit().putString("token", token).commit();
    }

    static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /**
     * performClick returns false when no listener ran, so this also fails for a visible view that
     * ignores clicks.
     */
    static void tap(View v) {
        assertEquals(View.VISIBLE, v.getVisibility());
        assertTrue(v.performClick());
    }

    static String started(Activity a) {
        // Returns null when nothing was started, so a test can see that a tap opened no screen.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static String toast() {
        // Reads the text of the latest toast through its view, which these toasts must supply as a
        // TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void settingShowsVersionAndAccountRowsOnlyWhenLoggedIn() {
        // The controller is kept so the activity can be paused and resumed after logging in; the
        // account rows only show once it resumes with a token set.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = c.get();
        assertEquals("1.0", ((TextView) s.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_commit).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.rl_pwd).getVisibility());
        login("tok");
        c.pause().resume();
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_commit).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_pwd).getVisibility());
        click(s, R.id.tv_commit);
        // Logging out stores an empty token rather than removing the key, then shows a toast and
        // closes settings.
        assertEquals("", MyApplication.getSharedUserInfo().getString("token", null));
        assertEquals("已登出", toast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void settingRowsOpenTheirScreens() {
        login("tok");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Rows and screens are paired by index; the password row can be clicked only because a
        // token is set, since click asserts visibility.
        int[] rows = {R.id.rl_suggest, R.id.rl_pwd, R.id.rl_help, R.id.rl_law, R.id.rl_about};
        Class<?>[] screens = {SuggestionActivity.class, ResetPwdActivity.class, HelpActivity.class,
                LawActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(s, rows[i]);
            assertEquals(screens[i].getName(), started(s));
        }
        // With an empty token the suggestion row opens LoginActivity instead of the feedback
        // screen.
        login("");
        click(s, R.id.rl_suggest);
        assertEquals(LoginActivity.class.getName(), started(s));
        click(s, R.id.title_left_btn);
        assertTrue(s.isFinishing());
    }

    @Test
    public void shareRowStartsChooserAndCancelCloses() {
        // The share dialog's share button closes it and starts a chooser wrapping an ACTION_SEND
        // intent, whose subject equals the chooser title and whose text is fixed. Cancel closes
        // the dialog and starts nothing.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s, R.id.rl_share);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog && d.isShowing());
        tap(d.findViewById(R.id.btn_share));
        assertFalse(d.isShowing());
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String title = chooser.getStringExtra(Intent.EXTRA_TITLE);
        assertTrue(title.length() > 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("抽奖 http://www.share-site.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        click(s, R.id.rl_share);
        d = ShadowDialog.getLatestDialog();
        tap(d.findViewById(R.id.btn_share_cancel));
        assertFalse(d.isShowing());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void webPagesLoadTheirUrls() {
        // Pages, expected URLs and titles are matched by index; each page loads its URL into
        // R.id.webview during setup, and its back button finishes it.
        Class<?>[] pages = {HelpActivity.class, LawActivity.class, AboutUsActivity2.class};
        String[] urls = {"http://203.0.113.20:8589/easybybus/scripts/privacyPolicy.html",
                "http://www.lottery-app.example:9080/zhengjingchouhuo/exemption.html", "http://www.company.example/"};
        String[] titles = {"帮助", "法律声明", "关于我们"};
        for (int i = 0; i < pages.length; i++) {
            // asSubclass turns the Class<?> entry into a Class of Activity, as buildActivity
            // requires.
            Activity a = Robolectric.buildActivity(pages[i].asSubclass(Activity.class)).setup().get();
            assertEquals(urls[i], shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
            click(a, R.id.title_left_btn);
            assertTrue(a.isFinishing());
        }
    }

    static MyDialogTextView dialDialog(AboutUsActivity a) {
        // Each call taps the dial row again and returns the new confirmation dialog, which must be
        // showing.
        click(a, R.id.rl_dail);
        MyDialogTextView d = (MyDialogTextView) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void aboutUsOpensSiteAndDialsOnlyWithSim() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(a, R.id.rl_net);
        assertEquals(AboutUsActivity2.class.getName(), started(a));
        // Dialing depends on the SIM state from TelephonyManager. With it ready, confirming starts
        // ACTION_CALL for the shown number; with it absent, confirming shows a toast and starts
        // nothing.
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        MyDialogTextView d = dialDialog(a);
        assertEquals("确定拨打\n021-00000000",
                ((TextView) d.findViewById(R.id.dialog_textview_edt_dialog_TextView)).getText().toString());
        assertEquals("取消", ((TextView) d.findViewById(R.id.dialog_textview_cancle)).getText().toString());
        tap(d.findViewById(R.id.dialog_textview_ok));
        assertFalse(d.isShowing());
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-00000000", call.getDataString());
        d = dialDialog(a);
        // Cancel only closes the dialog; the final assertNull also covers this tap, since no start
        // has been consumed since the confirmed call.
        tap(d.findViewById(R.id.dialog_textview_cancle));
        assertFalse(d.isShowing());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        tap(dialDialog(a).findViewById(R.id.dialog_textview_ok));
        assertEquals("未检测到sim卡", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
