/*
 * Runs a one-screen countdown timer: the user picks one of five named presets in a spinner, and
 * that preset's stored duration becomes the countdown started by the circular start button.
 * start() arms a java.util.Timer whose RamenTask posts doTick() to the UI thread once per second;
 * doTick() shows the remaining time, plays an alarm at the one-minute mark and calls naturalStop()
 * at zero. pause() and resume() cancel and recreate the Timer without touching the remaining time,
 * while stop() resets it to the full duration. Preset names and times come from PreferenceManager,
 * which reads the static context set early in onCreate, so that assignment must come before its
 * first use. The music volume is raised on create and restored on destroy.
 */
package com.fenvolia.ramen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.ramen.dialogs.DialogAbout;
import com.fenvolia.ramen.dialogs.DialogFinish;
import com.fenvolia.ramen.dialogs.DialogSetting;
import com.fenvolia.ramen.dialogs.DialogStop;
import com.fenvolia.ramen.dialogs.QustomDialogBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActionBarActivity {

    /**
     * Static so PreferenceManager and other classes can reach the font and application context
     * without an activity reference; both stay null until onCreate runs.
     */
    static Typeface mTypeface = null;
    static Context mContext = null;

    /**
     * Alarm sound player, replaced on each playAlarm() call and released in onDestroy.
     */
    MediaPlayer mMediaPlayer = null; 
    /**
     * Looping finish sound started by naturalStop(); it is non-null only while that sound plays
     * and is cleared by stopBGM().
     */
    MediaPlayer mMediaPlayerBGM = null; 
    /**
     * Non-null while ticks are scheduled; startTimer() and resumeTimer() treat a non-null value as
     * already running.
     */
    Timer mTimer = null;
    TimerTask mTimerTask = null;

    TextView mTextViewTimer = null;
    Button mButtonSetting = null;
    Button mButtonPause = null;
    Spinner mSpinner = null;
    CircleProgressButton mButtonStart = null;
    /**
     * Index 0 to 4 of the current preset in the five-entry spinner, restored from preferences at
     * startup.
     */
    int  mSpinnerPosition = 0;
    
    /**
     * Full countdown length in milliseconds for the selected preset; this five-minute value
     * applies only until the spinner listener loads a preset's time.
     */
    long mTimerDuration = TimeStandard.MINUTE_UNIT * 5;
    /**
     * Remaining time in milliseconds; reset() sets it to mTimerDuration and each doTick() lowers
     * it by one second.
     */
    long mPlayTime = 0;
    /**
     * True from start() until stop(); it decides whether a tap on the start button starts the
     * timer or asks to stop it.
     */
    boolean mIsStart = false;
    long mPauseTimeMillis = 0L;
    /**
     * Set only by the pause button, so the stop dialog can tell a pause made by the user from its
     * own temporary pause.
     */
    boolean mIsPaused = false;
    
    String mStringStart, mStringStop, mStringOK, mStringCancel,  mStringAbout, mStringSetting, mStringDone, mStringVolumeAlert, mStringPause, mStringResume;
    
    /**
     * Music-stream volume saved by controlVolume() and written back by resetVolume().
     */
    int mOldVolumeLevel = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        // Must be assigned before PreferenceManager.getInstance() is first called below, because
        // its constructor reads this context.
        mContext = getApplicationContext();
        
        mStringStart = getResources().getString(R.string.start);
        mStringStop = getResources().getString(R.string.stop);
        mStringPause = getResources().getString(R.string.pause);
        mStringResume = getResources().getString(R.string.resume);
        
        mStringOK = getResources().getString(R.string.text_ok);
        mStringCancel = getResources().getString(R.string.text_cancel);
        mStringAbout = getResources().getString(R.string.action_info);
        mStringSetting = getResources().getString(R.string.action_settings);
        mStringDone = getResources().getString(R.string.text_done);
        mStringVolumeAlert = getResources().getString(R.string.volume_alert);
        
        mTextViewTimer = (TextView) findViewById(R.id.textViewTimer);

        mButtonStart = (CircleProgressButton) findViewById(R.id.buttonStart);
        mButtonStart.setSoundEffectsEnabled(false);
        mButtonStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every tap plays the alarm sound, whether it starts the timer or opens the stop
                // dialog.
                playAlarm();
                if (mIsStart == true) {
                    // Freezes the countdown and animations while the confirmation dialog is open.
                    pause();
                    
                    DialogStop dialogStop = new DialogStop(mButtonStart.getContext());
                    QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonStart.getContext()).setTitle(mStringStop).setCustomView(dialogStop);
                    qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // resume() recreates the Timer and restarts the animations, and stop()
                            // then cancels that Timer and stops the animations right away.
                            resume();
                            stop();
                            mIsStart = false;                                             
                        }
                    });
                    
                    qdb.setNegativeButton(mStringCancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the user had already paused with the pause button, the countdown
                            // stays paused; otherwise the dialog's temporary pause is undone.
                            if (!mIsPaused) {
                                resume();
                            }
                            
                        }
                    });
                    
                    qdb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog without a button follows the same rule as
                            // Cancel.
                            if (!mIsPaused) {
                                resume();
                            }
                        }
                    });
                    
                    qdb.show();
                } else {
                    start();
                    mIsStart = true;
                }
            }
        });
        
        mButtonPause = (Button) findViewById(R.id.buttonPause);
        // Hidden and disabled until start() shows it; stop() hides it again.
        mButtonPause.setAlpha(0.0f);
        mButtonPause.setEnabled(false);
        
        mIsPaused = false;
        mButtonPause.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Toggles between paused and running; pause() and resume() also switch this
                // button's label.
                if (mIsPaused == true) {
                    resume();
                    mIsPaused = false;
                } else {
                    pause();
                    mIsPaused = true;
                }
            }
        });
        
        mSpinner = (Spinner) findViewById(R.id.spinnerType);
        // First use of PreferenceManager, which depends on mContext being set above.
        mSpinnerPosition = PreferenceManager.getInstance().getLastType();        
        // Builds the adapter from the stored names and selects the saved position.
        updateSpinner();
        
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpinnerPosition = position;
                
                // Saved at once so the next launch reopens this preset.
                PreferenceManager.getInstance().setLastType(position);
                
                // Positions map to presets 1 to 5. For example, position 2 loads getType3Time(),
                // and a value of 300000 ms makes the display "05 : 00".
                long time = 0;
                if (position == 0) {
                    time = PreferenceManager.getInstance().getType1Time();
                } else if (position == 1) {
                    time = PreferenceManager.getInstance().getType2Time();
                } else if (position == 2) {
                    time = PreferenceManager.getInstance().getType3Time();
                } else if (position == 3) {
                    time = PreferenceManager.getInstance().getType4Time();
                } else if (position == 4) {
                    time = PreferenceManager.getInstance().getType5Time();
                }
                
                mTimerDuration = time;
                String textTime = getDisplayedTime(time);
                mTextViewTimer.setText(textTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        
        mButtonSetting = (Button) findViewById(R.id.buttonSetting);
        mButtonSetting.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                launchSetting();
            }
        });
        
        // Keeps the screen on while this activity exists; onDestroy clears the flag.
        turnScreen(true);
        addMob();
        
        controlVolume();
        
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.layoutRoot);
        // Applies the light typeface to every TextView under the root layout, buttons included
        // because Button extends TextView.
        setFontToAllChilds(rootView, mTypeface);        
    }

    /**
     * Saves the current music volume, then sets it to 80% of the maximum, truncated: a maximum of
     * 15 gives (int) 12.0 = 12. Flag 0 changes the volume without showing the system volume UI.
     */
    void controlVolume() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mOldVolumeLevel = am.getStreamVolume(AudioManager.STREAM_MUSIC);
  
        int maxVolumeLevel = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);         
        int currentVolumeLevel = (int) (maxVolumeLevel * 0.8f);
   
        am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolumeLevel, 0);
        
        // getContext() returns the static application context, which onCreate has set above.
        Toast.makeText(getContext(), mStringVolumeAlert, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Writes back the level saved by controlVolume(); called from onDestroy.
     */
    void resetVolume() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);    
        am.setStreamVolume(AudioManager.STREAM_MUSIC, mOldVolumeLevel, 0);
    }
    
    /**
     * About dialog whose OK button only dismisses it.
     */
    void launchInfo() {
        DialogAbout dialogAbout = new DialogAbout(mButtonSetting.getContext());
        QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonSetting.getContext()).setTitle(mStringAbout).setCustomView(dialogAbout);
        qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        
        qdb.show();
    }
    
    /**
     * Edits only the five preset names; on OK each name is stored and the spinner is rebuilt so
     * the new names appear.
     */
    void launchSetting() {
        final DialogSetting dialogSetting = new DialogSetting(mButtonSetting.getContext());
        QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonSetting.getContext()).setTitle(mStringSetting).setCustomView(dialogSetting);
        qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name1 = dialogSetting.getType1Name();
                String name2 = dialogSetting.getType2Name();
                String name3 = dialogSetting.getType3Name();
                String name4 = dialogSetting.getType4Name();
                String name5 = dialogSetting.getType5Name();
                
                
                PreferenceManager.getInstance().setType1Name(name1);
                PreferenceManager.getInstance().setType2Name(name2);
                PreferenceManager.getInstance().setType3Name(name3);
                PreferenceManager.getInstance().setType4Name(name4);
                PreferenceManager.getInstance().setType5Name(name5);
                
                updateSpinner();
            }
        });
        
        qdb.show();
    }
    
    /**
     * Rebuilds the spinner list from the stored names, each falling back to its resource default,
     * in preset order so list position i matches preset i+1.
     */
    void updateSpinner() {
        ArrayList<String> list = new ArrayList<String>();
       
        String name1 = PreferenceManager.getInstance().getType1Name();
        String name2 = PreferenceManager.getInstance().getType2Name();
        String name3 = PreferenceManager.getInstance().getType3Name();
        String name4 = PreferenceManager.getInstance().getType4Name();
        String name5 = PreferenceManager.getInstance().getType5Name();

        list.add(name1);
        list.add(name2);
        list.add(name3);
        list.add(name4);
        list.add(name5);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(arrayAdapter);
        // Keeps the current preset selected after the adapter swap.
        mSpinner.setSelection(mSpinnerPosition);
    }
    
    public static Typeface getTypeface() {
        return mTypeface;
    }  
    
    public static Context getContext() {
        return mContext;
    }
    
    /**
     * Formats milliseconds as "MM : SS" and drops any sub-second remainder. Example: 65500 ms
     * gives minute 1, remainder 5500 and second 5, so "01 : 05". Minutes are not folded into
     * hours, so 90 minutes shows "90 : 00".
     */
    String getDisplayedTime(long timeMilis) {
        long minute = timeMilis / TimeStandard.MINUTE_UNIT;
        long remainder = timeMilis % TimeStandard.MINUTE_UNIT;
        long second = remainder / TimeStandard.SECOND_UNIT;

        return String.format("%02d : %02d", minute, second);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Known items are handled here and reported as consumed; anything else goes to the
        // superclass.
        boolean isConsumed = false;
        
        int id = item.getItemId();

        if (id == R.id.action_opinion) {
            sendEmail();
            isConsumed = true;
        } else if (id == R.id.action_visitstore) {
            visitStore();
            isConsumed = true;
        } else if (id == R.id.action_settings) {
            launchSetting();
            isConsumed = true;
        } else if (id == R.id.action_info) {
            launchInfo();
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);            
        }

        return isConsumed;
    }
    
    /**
     * Creates a banner ad view, appends it at full width as the last child of the ad container,
     * and requests an ad.
     */
    void addMob() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutAd);
        
        AdView adView = new AdView(this.getApplicationContext());
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        adView.setAdSize(AdSize.BANNER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
        int index = linearLayout.getChildCount();
        linearLayout.addView(adView, index, layoutParams);
        
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    
    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on this window.
     */
    void turnScreen(boolean turnOn) {
        if (turnOn == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    /**
     * Opens this app's store page through a market: URI; if no app can handle it, the exception is
     * caught and nothing happens.
     */
    private void visitStore() {
        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
        }
    }
    
    /**
     * Opens a chooser for a feedback mail with a preset recipient, subject and body; the
     * message/rfc822 type limits the choices to apps that handle mail.
     */
    private void sendEmail() {
        String subjectBasic = getResources().getString(R.string.email_subject_basic); 
        String emailText = getResources().getString(R.string.email_text);
        String emailChooser = getResources().getString(R.string.email_chooser);
        String emailFail = getResources().getString(R.string.email_exception);

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder
                .from(this);
        builder.setType("message/rfc822");
        builder.addEmailTo("feedback@mail.example");
        builder.setSubject(subjectBasic);
        builder.setText(emailText);
        builder.setChooserTitle(emailChooser);
        builder.startChooser();
    }

    /**
     * Walks the view tree depth first, checking ViewGroup before TextView so containers are
     * recursed into; other views are left unchanged.
     */
    private void setFontToAllChilds(ViewGroup myMostParentLayout, Typeface tf) {
        int childCount = myMostParentLayout.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            View view = myMostParentLayout.getChildAt(i);
            if (view instanceof ViewGroup) {
                setFontToAllChilds((ViewGroup) view, tf);
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(tf);
            }
        }
    }
    
    /**
     * Clears keep-screen-on, cancels the timer so no tick reaches a destroyed activity, releases
     * both players and restores the saved music volume.
     */
    @Override
    protected void onDestroy() {
        turnScreen(false);
        stopTimer();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        stopBGM();
        resetVolume();
        super.onDestroy();
    }    
    
    /**
     * Order matters: reset() loads the full duration into mPlayTime before startTimer() runs the
     * first tick. The spinner and settings are disabled so the duration cannot change during a
     * run.
     */
    void start() {
        reset();

        startTimer();
        
        mButtonStart.setText(mStringStop);
        mButtonStart.startAnimation(5000L);
        // The outer animation is given the whole countdown length in milliseconds.
        mButtonStart.startOutsideAnimation(mTimerDuration);
        
        mButtonPause.setAlpha(1.0f);
        mButtonPause.setEnabled(true);
        
        mSpinner.setEnabled(false);
        mButtonSetting.setEnabled(false);
    }

    /**
     * Cancels ticks, resets mPlayTime to the full duration and shows it, and returns the controls
     * to idle. It is called both from the stop dialog and from naturalStop().
     */
    void stop() {
        stopTimer();

        mButtonStart.setText(mStringStart);
        mButtonStart.stopAnimation();
        mButtonStart.stopOutsideAnimation();

        reset();

        String textTime = getDisplayedTime(mPlayTime);
        mTextViewTimer.setText(textTime);

        mButtonPause.setAlpha(0.0f);
        mButtonPause.setEnabled(false);
        // Clearing both flags here means a stop reached through naturalStop() also leaves the
        // buttons idle.
        mIsStart = false;
        mIsPaused = false;
        
        mSpinner.setEnabled(true);
        mButtonSetting.setEnabled(true);
    }
    
    /**
     * Cancels the Timer but leaves mPlayTime unchanged, so resume() continues from the same
     * remaining time.
     */
    void pause() {
        pauseTimer();
        mButtonStart.pauseAnimation();
        mButtonStart.pauseOutsideAnimation();
        
        mButtonPause.setText(mStringResume);
    }

    /**
     * Makes a fresh Timer whose first tick comes one second later; unlike startTimer(), no tick
     * runs at once.
     */
    void resume() {
        resumeTimer();
        mButtonStart.resumeAnimation();
        mButtonStart.resumeOutsideAnimation();
        
        mButtonPause.setText(mStringPause);
    }
    
    /**
     * Runs when doTick() reaches zero: it resets the controls, starts the looping finish sound and
     * shows the done dialog, where OK or dismissal stops the sound.
     */
    void naturalStop() {
        stop();

        playBGM();
        
        DialogFinish dialogFinish = new DialogFinish(mButtonStart.getContext());
        
        QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonStart.getContext()).setTitle(mStringDone).setCustomView(dialogFinish);
        qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
               stopBGM();
            }
        });
        
        qdb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
              stopBGM();
            }
        });
        
        qdb.show();
    }
    
    void reset() {
        mPlayTime = mTimerDuration;
    }

    /**
     * Returns if a Timer already exists. Otherwise it schedules a tick every second starting one
     * second from now, then runs one tick at once; because this runs on the UI thread,
     * runOnUiThread executes doTick() immediately and the full duration shows without delay.
     */
    void startTimer() {
        if (mTimer != null) {
            return;
        }
        
        RamenTask task = new RamenTask();
        mTimer = new Timer();
        mTimer.schedule(task, TimeStandard.SECOND_UNIT, TimeStandard.SECOND_UNIT);
        
        task.run();
    }

    void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start or resume builds a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    void pauseTimer() {
        if (mTimer != null) {
            // Cancels ticks the same way as stopTimer(); callers of this method keep mPlayTime so
            // the run can continue.
            mTimer.cancel();
            mTimer = null;
        }
    }

    void resumeTimer() {
        if (mTimer != null) {
            return;
        }
        
        RamenTask task = new RamenTask();
        mTimer = new Timer();
        mTimer.schedule(task, TimeStandard.SECOND_UNIT, TimeStandard.SECOND_UNIT);
    }

    /**
     * Shows the time, then either finishes or counts down. With 300000 ms, the first tick shows
     * "05 : 00" and drops to 299000; the tick showing "01 : 00" plays the alarm; the tick showing
     * "00 : 00" calls naturalStop(), which makes 301 ticks in all.
     */
    void doTick() {
        String textTime = getDisplayedTime(mPlayTime);
        mTextViewTimer.setText(textTime);

        if (mPlayTime == 0) {
            naturalStop();
        } else {
            if (mPlayTime == TimeStandard.MINUTE_UNIT) {
                playAlarm();
            }
            mPlayTime -= TimeStandard.SECOND_UNIT;
        }
    }

    /**
     * Timer callbacks run on the Timer's background thread, so each tick is posted to the UI
     * thread because doTick() updates views and shows dialogs.
     */
    class RamenTask extends TimerTask {
        @Override
        public void run() {
        runOnUiThread(new Runnable() {            
                @Override
                public void run() {
                doTick();
                }
            });
        }
    }
    
    /**
     * Releases any previous alarm player before creating a new one, so at most one alarm player is
     * held and a new tap starts the sound from the beginning.
     */
    void playAlarm() {
        int id = R.raw.alarm01;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(this, id);
        mMediaPlayer.start();
    }
    
    /**
     * Plays the finish sound on a loop at half volume on both channels until stopBGM() is called.
     */
    void playBGM() {
        int id = R.raw.finish;
        mMediaPlayerBGM = MediaPlayer.create(this, id);
        mMediaPlayerBGM.setLooping(true);
        mMediaPlayerBGM.setVolume(0.5f, 0.5f);
        mMediaPlayerBGM.start();
    }   
    
    /**
     * The null check lets OK, dismissal and onDestroy all call this; clearing the field makes a
     * second call do nothing.
     */
    void stopBGM() {
        if (mMediaPlayerBGM != null) {
            mMediaPlayerBGM.release();
            mMediaPlayerBGM = null;
        }
    }
}
