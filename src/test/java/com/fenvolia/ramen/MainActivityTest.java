/*
 * Drives MainActivity under Robolectric as a user would, through clicks, dialog buttons and the
 * main looper, then checks its views, fields, sound players and stored preferences. Each test
 * opens its own activity through launch(), which clears the PreferenceManager singleton first, and
 * tearDown stops any countdown left running. Tests that watch the animations pause the shadow
 * Choreographer, so frames move only with the looper clock. Others call doTick, stopTimer or
 * naturalStop directly to reach a state without waiting in real time.
 */
package com.fenvolia.ramen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvolia.ramen.dialogs.DialogAbout;
import com.fenvolia.ramen.dialogs.DialogFinish;
import com.fenvolia.ramen.dialogs.DialogSetting;
import com.fenvolia.ramen.dialogs.DialogStop;
import com.fenvolia.ramen.dialogs.DialogTime;
import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each use of the timer screen, driven as a user drives it, then the rules those uses
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced by every launch(); mActivity stays null until a test launches, which tearDown
     * checks.
     */
    ActivityController<MainActivity> mController;
    MainActivity mActivity;

    @Before
    public void setUp() {
        // Every data source the activity opens reports a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        if (mActivity != null) {
            // The countdown's timer ticks in real time, so a run left going would keep posting to
            // the looper after the test.
            mActivity.stopTimer();
        }
    }

    /**
     * Frames then follow the looper's clock, a frame a step, instead of running every animation
     * to its end at once.
     */
    CircleProgressButton startWithFramesOnClock() {
        launch();
        // With frames paused, animations advance only as the looper clock moves, so idleFor of 90
        // s moves them 90 s.
        ShadowChoreographer.setPaused(true);
        click(R.id.buttonStart);
        // The first frame sets the animations' start time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return view(R.id.buttonStart);
    }

    MainActivity launch() {
        // PreferenceManager keeps the first activity's context; each new activity needs a new one.
        PreferenceManager.mInstance = null;
        // setup() runs create, start, postCreate, resume and visible, so the views and the menu
        // exist before any check.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Runs the tasks posted while the activity started before a test reads its views.
        idle();
        return mActivity;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T> T view(int id) {
        // The caller's assignment fixes T, so a wrong type fails with a ClassCastException at that
        // assignment, not here.
        return (T) mActivity.findViewById(id);
    }

    String timerText() {
        return ((TextView) view(R.id.textViewTimer)).getText().toString();
    }

    void click(int id) {
        ((Button) view(id)).performClick();
    }

    AlertDialog clickDialog(int which) {
        // Presses a button of the last AlertDialog shown, then runs what that click posted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
        return dialog;
    }

    /**
     * Locked means the pause button is shown at alpha 1 and enabled while the type spinner and
     * setting button are disabled; unlocked is the reverse, with the pause button at alpha 0.
     */
    void assertRunLocked(boolean locked) {
        Button pause = view(R.id.buttonPause);
        assertEquals(locked ? 1f : 0f, pause.getAlpha(), 0f);
        assertEquals(locked, pause.isEnabled());
        assertEquals(!locked, ((Spinner) view(R.id.spinnerType)).isEnabled());
        assertEquals(!locked, ((Button) view(R.id.buttonSetting)).isEnabled());
    }

    @Test
    public void openShowsTimerScreen() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        launch();

        assertEquals("Ramen Timer", mActivity.getSupportActionBar().getTitle());
        Toolbar bar = view(android.support.v7.appcompat.R.id.action_bar);
        assertNotNull(bar.getMenu().findItem(R.id.action_info));
        Spinner spinner = view(R.id.spinnerType);
        assertEquals(5, spinner.getCount());
        assertEquals("Ramen 5", spinner.getItemAtPosition(4));
        assertEquals("03 : 00", timerText());
        assertEquals("Start", ((Button) view(R.id.buttonStart)).getText().toString());
        assertRunLocked(false);

        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is 80 % of the maximum, truncated: a maximum of 15 would give 12.
        assertEquals((int) (max * 0.8f), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("The music volume is set to 80 %.", ShadowToast.getTextOfLatestToast());
        assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(MainActivity.getTypeface(), ((TextView) view(R.id.buttonSetting)).getTypeface());
        LinearLayout ad = view(R.id.linearLayoutAd);
        // The banner is added as the ad layout's last child.
        assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof AdView);
    }

    // With the position saved and restored on the next opening
    @Test
    public void chosenTypeShowsItsTimeAndIsRestored() {
        launch();
        ((Spinner) view(R.id.spinnerType)).setSelection(2);
        idle();
        // Position 2 holds a five-minute type, 300000 ms.
        assertEquals("05 : 00", timerText());
        assertEquals(300000L, mActivity.mTimerDuration);

        // A full teardown, so the next launch has to read the position back from storage.
        mController.pause().stop().destroy();
        launch();
        assertEquals(2, ((Spinner) view(R.id.spinnerType)).getSelectedItemPosition());
        assertEquals("05 : 00", timerText());
    }

    @Test
    public void startCountsDown() throws InterruptedException {
        launch();
        click(R.id.buttonStart);

        CircleProgressButton start = view(R.id.buttonStart);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mActivity.mMediaPlayer).getState());
        assertEquals("Stop", start.getText().toString());
        // The run starts both the sweep and the outside ring.
        assertTrue(start.mAnimator.isRunning());
        assertTrue(start.mOutsideAnimator.isRunning());
        assertRunLocked(true);
        // The display holds the full time until the first tick.
        assertEquals("03 : 00", timerText());

        // The java.util.Timer ticks in real time and posts to the main looper.
        for (int i = 0; i < 60 && timerText().equals("03 : 00"); i++) {
            // At most 60 rounds of 50 ms, about 3 s, for the first tick, which must show one
            // second less.
            Thread.sleep(50);
            idle();
        }
        assertEquals("02 : 59", timerText());
    }

    // With the outside ring following the countdown
    @Test
    public void pauseHoldsAndResumeContinues() {
        CircleProgressButton start = startWithFramesOnClock();
        // 90 s of a 180 s countdown fills half the ring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(0.5f, start.mOutsideProgress, 0.01f);

        click(R.id.buttonPause);
        Button pause = view(R.id.buttonPause);
        assertEquals("Resume", pause.getText().toString());
        // Pausing drops the timer, not just its ticks.
        assertNull(mActivity.mTimer);
        String held = timerText();
        // 30 s of frames while paused change neither the display nor the ring, because the ring's
        // animator is paused as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(held, timerText());
        assertEquals(0.5f, start.mOutsideProgress, 0.01f);

        click(R.id.buttonPause);
        assertEquals("Pause", pause.getText().toString());
        assertNotNull(mActivity.mTimer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Resumed from 90 s, 30 more give 120 of 180 s, about 0.67.
        assertEquals(0.67f, start.mOutsideProgress, 0.01f);
    }

    // The inner sweep turns once every five seconds and goes on after its first turn.
    @Test
    public void innerSweepRepeats() {
        CircleProgressButton start = startWithFramesOnClock();
        // 7 s is one full five-second turn plus 2 s, so the repeating value is 2 / 5 = 0.4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(start.mAnimator.isRunning());
        assertEquals(0.4f, start.mProgress, 0.01f);
    }

    @Test
    public void stopDialogOkStopsAndResets() {
        launch();
        click(R.id.buttonStart);
        // One tick first, so the reset to 03 : 00 below is a real change.
        mActivity.doTick();
        // Clicking start during a run opens the stop dialog and drops the timer while it is open.
        click(R.id.buttonStart);
        assertNull(mActivity.mTimer);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof DialogStop);

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        CircleProgressButton start = view(R.id.buttonStart);
        assertEquals("03 : 00", timerText());
        assertEquals("Start", start.getText().toString());
        assertFalse(mActivity.mIsStart);
        assertNull(mActivity.mTimer);
        assertNull(start.mOutsideAnimator);
        assertEquals(0f, start.mOutsideProgress, 0f);
        assertRunLocked(false);
    }

    // Cancel, and Cancel after a pause with the pause button
    @Test
    public void stopDialogCancelResumesUnlessPausedByHand() {
        launch();
        click(R.id.buttonStart);
        click(R.id.buttonStart);
        // Cancel brings the timer back and leaves the ring animating.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(mActivity.mTimer);
        assertEquals("Pause", ((Button) view(R.id.buttonPause)).getText().toString());
        assertFalse(((CircleProgressButton) view(R.id.buttonStart)).mOutsideAnimator.isPaused());

        // Back or a tap outside cancels the dialog as Cancel does.
        click(R.id.buttonStart);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertNotNull(mActivity.mTimer);
        assertEquals("Pause", ((Button) view(R.id.buttonPause)).getText().toString());

        // After a pause by hand, Cancel keeps the run paused but still started.
        click(R.id.buttonPause);
        click(R.id.buttonStart);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(mActivity.mTimer);
        assertEquals("Resume", ((Button) view(R.id.buttonPause)).getText().toString());
        assertTrue(mActivity.mIsStart);
    }

    // The alarm sounds once, on the tick that shows one minute, and 00 : 00 ends the run
    @Test
    public void alarmAtOneMinuteAndFinishAtZero() {
        launch();
        click(R.id.buttonStart);
        // Stops the real-time timer, so only the doTick calls below move the countdown.
        mActivity.stopTimer();
        MediaPlayer startSound = mActivity.mMediaPlayer;
        // Placed so the first tick below is still above one minute and the second shows 01 : 00.
        mActivity.mPlayTime = 61000L;
        mActivity.doTick();
        assertSame(startSound, mActivity.mMediaPlayer);
        mActivity.doTick();
        assertEquals("01 : 00", timerText());
        MediaPlayer alarm = mActivity.mMediaPlayer;
        assertNotSame(startSound, alarm);
        // The start sound's player ends up released once the alarm replaces it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(startSound).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(alarm).getState());
        // A further tick keeps the same alarm player.
        mActivity.doTick();
        assertSame(alarm, mActivity.mMediaPlayer);

        // With no time left, the next tick ends the run: the display returns to the chosen type's
        // time, the controls unlock and looping finish music plays under the finish dialog.
        mActivity.mPlayTime = 0L;
        mActivity.doTick();
        assertEquals("03 : 00", timerText());
        assertFalse(mActivity.mIsStart);
        assertRunLocked(false);
        assertTrue(mActivity.mMediaPlayerBGM.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mActivity.mMediaPlayerBGM).getState());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof DialogFinish);

        // OK stops the finish music and clears its player.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(mActivity.mMediaPlayerBGM);
    }

    @Test
    public void finishMusicStopsOnCancelAndOnLeaving() {
        launch();
        // Called directly, without a run, just to open the finish dialog and its music.
        mActivity.naturalStop();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertNull(mActivity.mMediaPlayerBGM);

        mActivity.naturalStop();
        MediaPlayer music = mActivity.mMediaPlayerBGM;
        // Destroying the activity releases finish music that is still playing.
        mController.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void settingsStoreTimesAndNames() {
        launch();
        click(R.id.buttonSetting);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settings).getView() instanceof DialogSetting);
        Button type1 = (Button) settings.findViewById(R.id.buttonType1);
        // The setting dialog writes mm:ss without spaces, unlike the timer's mm : ss.
        assertEquals("03:00", type1.getText().toString());

        type1.performClick();
        DialogTime time = (DialogTime) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((NumberPicker) time.findViewById(R.id.numberPickerMinutes)).setValue(7);
        ((NumberPicker) time.findViewById(R.id.numberPickerSeconds)).setValue(3);
        // Wheels at 7 and 3 give 07:30, so the seconds wheel steps by ten: 7 × 60000 + 3 × 10000 =
        // 450000 ms.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("07:30", type1.getText().toString());
        assertEquals(450000L, PreferenceManager.getInstance().getType1Time());

        type1.performClick();
        time = (DialogTime) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((NumberPicker) time.findViewById(R.id.numberPickerMinutes)).setValue(2);
        // Cancel discards the wheel change, so the stored time and the label stay the same.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("07:30", type1.getText().toString());
        assertEquals(450000L, PreferenceManager.getInstance().getType1Time());

        ((EditText) settings.findViewById(R.id.editTextType1)).setText("Tonkotsu");
        // Confirming stores the name and refreshes the spinner; since type 1 is selected, the
        // timer shows its new time too.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Tonkotsu", PreferenceManager.getInstance().getType1Name());
        assertEquals("Tonkotsu", ((Spinner) view(R.id.spinnerType)).getItemAtPosition(0));
        assertEquals("07 : 30", timerText());

        // The settings menu item opens the same dialog as the button.
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.action_settings));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof DialogSetting);
    }

    @Test
    public void aboutOpensLicense() {
        launch();
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.action_info));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(about).getView() instanceof DialogAbout);

        ((Button) about.findViewById(R.id.buttonLicense)).performClick();
        AlertDialog license = ShadowAlertDialog.getLatestAlertDialog();
        // The license opens as a second dialog while About stays.
        assertNotSame(about, license);
        assertTrue(license.isShowing());
        assertEquals("Open Source License", shadowOf(license).getTitle());
    }

    @Test
    public void feedbackOpensEmailChooser() {
        launch();
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.action_opinion));
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send feedback with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The email intent is carried inside the chooser as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Ramen Timer feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(mActivity.getString(R.string.email_text), email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeOpensMarketPage() {
        launch();
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.action_visitstore));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.fenvolia.ramen", intent.getDataString());
    }

    @Test
    public void leavingRestoresVolumeAndScreen() {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A volume of 3 set before launch must come back after destroy, so the activity restores
        // the volume it found.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        launch();
        click(R.id.buttonStart);
        MediaPlayer startSound = mActivity.mMediaPlayer;

        mController.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(startSound).getState());
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The keep-screen-on flag is cleared on leaving.
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNull(mActivity.mTimer);
    }

    // Rules: the two time formats and the time picker's wheels
    @Test
    public void timeFormatsAndPickerSteps() {
        launch();
        // Milliseconds are cut, not rounded: 330999 ms is 330 s, 05 : 30.
        assertEquals("05 : 30", mActivity.getDisplayedTime(330999L));
        // Minutes are not carried into hours: 3900000 ms is 65 minutes.
        assertEquals("65 : 00", mActivity.getDisplayedTime(3900000L));

        PreferenceManager.getInstance().setType2Time(6005000L);
        PreferenceManager.getInstance().setType3Time(200999L);
        DialogSetting setting = new DialogSetting(mActivity);
        // 6005000 ms is 100 min 5 s, so minutes take a third digit; 200999 ms is cut to 03:20.
        assertEquals("100:05", ((Button) setting.findViewById(R.id.buttonType2)).getText().toString());
        assertEquals("03:20", ((Button) setting.findViewById(R.id.buttonType3)).getText().toString());

        // 225000 ms is 3 min 45 s; the seconds wheel shows 4, so getTimemillis gives 3 × 60000 + 4
        // × 10000 = 220000 ms and the 5 s are lost.
        DialogTime time = new DialogTime(mActivity, 225000L);
        assertEquals(3, ((NumberPicker) time.findViewById(R.id.numberPickerMinutes)).getValue());
        assertEquals(4, ((NumberPicker) time.findViewById(R.id.numberPickerSeconds)).getValue());
        assertEquals(220000L, time.getTimemillis());
    }

    // Rules: resource defaults until a value is stored
    @Test
    public void preferencesFallBackToResources() {
        launch();
        PreferenceManager preferences = PreferenceManager.getInstance();
        // Type index 0 is the default until a type is stored.
        assertEquals(0, preferences.getLastType());
        assertEquals("Ramen 4", preferences.getType4Name());
        assertEquals(120000L, preferences.getType4Time());
        preferences.setType4Name("Miso");
        preferences.setType4Time(90000L);
        assertEquals("Miso", preferences.getType4Name());
        assertEquals(90000L, preferences.getType4Time());
        // Type 5, never set here, keeps its resource default of 4 min 30 s.
        assertEquals(270000L, preferences.getType5Time());
    }
}
