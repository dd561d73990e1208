package com.rallelix.dreamspell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: Robolectric is the app's host here. Runs DreamspellActivity and prints
 * each text view of the page it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DreamspellLauncher {

    @Test
    public void start() {
        DreamspellActivity activity = Robolectric.buildActivity(DreamspellActivity.class).setup().get();
        print(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView());
    }

    private void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
