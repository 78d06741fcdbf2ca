/*
 * Opens MainActivity and prints, one line each, the action bar title, every spinner entry, the
 * selected one, the timer text, each button's label with whether it is enabled, and the last
 * toast. It asserts nothing, so it passes whenever the activity starts without throwing.
 */
package com.fenvolia.ramen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host does: Robolectric builds MainActivity and shows it, and this prints
 * what the timer screen shows. Not part of the test run; start it with
 * mvn -q test -Dtest=RamenLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class RamenLauncher {

    @Test
    public void launch() {
        // Stands in for the device's audio decoder, so MediaPlayer.create gives a player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Unlike MainActivityTest.launch, this skips postCreate and leaves the PreferenceManager
        // singleton as it is.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class)
                .create().start().resume().visible().get();
        // Runs the tasks posted while starting, so the printed views show their first state.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerType);
        for (int i = 0; i < spinner.getCount(); i++) {
            System.out.println("Type " + i + ": " + spinner.getItemAtPosition(i));
        }
        System.out.println("Selected: " + spinner.getSelectedItem());
        System.out.println("Timer: " + ((TextView) activity.findViewById(R.id.textViewTimer)).getText());
        for (int id : new int[] { R.id.buttonStart, R.id.buttonPause, R.id.buttonSetting }) {
            Button button = (Button) activity.findViewById(id);
            System.out.println("Button " + button.getText() + (button.isEnabled() ? " (enabled)" : " (disabled)"));
        }
        // This toast comes from the opening, such as the volume message.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
