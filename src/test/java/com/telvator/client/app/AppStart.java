package com.telvator.client.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvator.client.app.activity.FristActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (`bash start.sh`, or `mvn test -Dtest=AppStart`): the app from its launcher, as a user
 * starts it, then the screen it opens and what that screen shows. Not matched by surefire's default
 * includes, so it runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric has created FMApplication from the manifest; the launcher comes next.
        Activity launcher = Robolectric.buildActivity(FristActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opened no screen", next);

        Activity screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        ShadowLooper.idleMainLooper();
        System.out.println("Server: " + PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("base_address_url", ""));
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // The visible TextViews (so also EditTexts and Buttons) of the tree, in layout order.
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String line = "  " + v.getClass().getSimpleName() + " " + idName(v) + ": \"" + t.getText() + "\"";
            if (v instanceof EditText && t.getHint() != null) {
                line += " (hint \"" + t.getHint() + "\")";
            }
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }
}
