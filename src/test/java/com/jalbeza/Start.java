/*
 * Runs the app as a launcher would under Robolectric and prints what shows. An optional "server"
 * system property is saved as the server setting before launch. The main looper and real time then
 * both advance for about three seconds so replies from network threads are delivered. Last, print
 * walks the view tree of the main screen and of any open dialog, and the latest Toast is printed.
 */
package com.jalbeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start: Robolectric plays the phone. It launches MainActivity as a launcher would, lets it
 * run for three seconds and prints the texts on the screen. -Dserver=http://127.0.0.1:8080 points
 * the app at that server first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String server = System.getProperty("server");
        if (server != null) {
            MainActivity.savePreference(org.robolectric.RuntimeEnvironment.getApplication(), server, "server");
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // 300 rounds of 10 ms: idleFor moves the looper clock, while the sleep gives background
        // threads real time to answer.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println("== Main screen");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("== Last toast: " + ShadowToast.getTextOfLatestToast());
    }

    static void print(View view) {
        // Only shown text views with text are printed, so hidden and empty views do not clutter
        // the output.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            // A view with an id is printed as its resource entry name, a colon and its text; a
            // view without one prints its text alone.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            System.out.println(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth first in order, so the lines follow the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
