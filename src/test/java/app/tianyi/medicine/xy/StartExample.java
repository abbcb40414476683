/*
 * Launches the app under Robolectric and prints the visible texts of the consent dialog and then
 * of the home screen. It clicks agree on the latest dialog, waits for StartActivity to ask for
 * HomeActivity, and builds the home screen from that same intent. A second wait lasts until a
 * shown RecyclerView has rows, and then every shown non-empty TextView is collected and printed.
 */
package app.tianyi.medicine.xy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.HomeActivity;
import androidx.activity.StartActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a person would: the backend stand-in, the launch screen, consent, then the home screen,
 * whose texts it prints. Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // Runs before StartActivity is built, so the activity's requests already go to the local
        // backend's port.
        TestSupport.backend();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("Consent dialog: " + String.join(" | ", texts(consent.getWindow().getDecorView())));
        consent.findViewById(R.id.tvAgree).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in next[0] for
        // building HomeActivity; an intent for any other activity is dropped and the wait goes on.
        TestSupport.waitFor("the home screen", () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(HomeActivity.class.getName()));
        Activity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        View root = home.getWindow().getDecorView();
        TestSupport.waitFor("the first channel's videos", () -> firstFilledList(root) != null);
        System.out.println("Home screen: " + String.join(" | ", texts(root)));
    }

    static RecyclerView firstFilledList(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            RecyclerView rv = (RecyclerView) v;
            // A fixed 1080x1920 measure and layout pass makes the RecyclerView create its rows;
            // without it getChildCount stays 0 even when the adapter holds items.
            rv.measure(1080, 1920);
            rv.layout(0, 0, 1080, 1920);
            // A shown but empty list ends this branch with null, and its own children are not
            // searched.
            return rv.getChildCount() > 0 ? rv : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are tried in index order, depth first, so the first filled list in
                // layout order wins.
                RecyclerView found = firstFilledList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // isShown also checks ancestors, so a hidden subtree adds nothing.
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
