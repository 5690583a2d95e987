package com.lorlarel.planhound;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Run by {@link Start}, not by Surefire: the Application is created from the manifest, the
 * launcher activity is launched, each activity it starts is followed, and the screen the user
 * lands on is printed (activity name and visible texts).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no launcher activity in manifest");
        System.out.println("application: " + app.getClass().getName());
        Activity current = null;
        for (int hop = 0; intent != null && hop < 10; hop++) {
            current = launch(intent);
            System.out.println("-> " + current.getClass().getName() + (current.isFinishing() ? " (finished)" : ""));
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("== " + current.getClass().getName());
        printTexts(current.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>)
                Class.forName(intent.getComponent().getClassName(), true, getClass().getClassLoader());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
        if (t != null && t.length() > 0) System.out.println("  " + t);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
