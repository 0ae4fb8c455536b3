/*
 * Checks that the app's launcher intent opens MainActivity with five tabs tagged 0 to 4, whose
 * content intents target the home, class, collect, info and mine screens in that order. The
 * current_tab extra of 3 selects the fourth tab at start, and the activity's application is the
 * MyApplication instance.
 */
package com.torritor.zjch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.activity.ClassActivity;
import com.torritor.zjch.activity.CollectActivity;
import com.torritor.zjch.activity.HomepageActivity;
import com.torritor.zjch.activity.InforActivity;
import com.torritor.zjch.activity.MainActivity;
import com.torritor.zjch.activity.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsMainWithFiveTabs() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torritor.zjch");
        // The extra is put on the launcher intent itself, so the selected tab must come from the
        // starting intent.
        launch.putExtra("current_tab", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TabHost host = main.getTabHost();
        Class<?>[] screens = {HomepageActivity.class, ClassActivity.class, CollectActivity.class,
                InforActivity.class, MineActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Tab tags are the index as a string, so each spec is looked up by "" + i.
            Intent tab = shadowOf(shadowOf(host).getSpecByTag("" + i)).getContentAsIntent();
            assertEquals(screens[i].getName(), tab.getComponent().getClassName());
        }
        assertEquals(3, host.getCurrentTab());
        assertEquals(MyApplication.getInstance(), main.getApplication());
    }
}
