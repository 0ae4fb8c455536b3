/*
 * Launches the app as the launcher would and prints the visible text of each of the five tab
 * screens, asserting nothing. start resolves the package's launch intent, builds MainActivity,
 * reads each tab's content intent from the TabHost spec tagged with its index, builds that
 * activity on its own, lets network answers arrive, then walks its view tree with collect.
 */
package com.torritor.zjch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.torritor.zjch.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the server stand-in, then the launcher activity and each tab's screen, printing what they show. */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torritor.zjch");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TabHost host = main.getTabHost();
        System.out.println("== " + main.getClass().getSimpleName() + ", tab " + host.getCurrentTab() + " selected");
        for (int i = 0; i < 5; i++) {
            Intent tab = shadowOf(shadowOf(host).getSpecByTag("" + i)).getContentAsIntent();
            Activity screen = Robolectric.buildActivity(classOf(tab), tab).setup().get();
            // The sleep gives requests time to be answered off the main thread before idle runs
            // the queued callbacks; an interrupt ends the whole run quietly.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            StringBuilder text = new StringBuilder();
            collect(screen.getWindow().getDecorView(), text);
            System.out.println("== tab " + i + ": " + screen.getClass().getSimpleName() + "\n" + text);
        }
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth first: an invisible or gone view is skipped along with its whole subtree, and each
     * TextView with text, buttons included, adds one line indented by two spaces.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
