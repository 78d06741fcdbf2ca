/*
 * Stores the five timer presets, each a name and a duration in milliseconds, and the last selected
 * preset in a private SharedPreferences file. A lazily created singleton loads fallback names and
 * durations from string resources through MainActivity's static application context, so
 * getInstance() must not run before MainActivity.onCreate sets that context. Getters return the
 * stored value or its fallback; setters write through one shared editor and commit at once.
 */
package com.fenvolia.ramen;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    /**
     * Preferences file name; changing it or any key below leaves earlier saved values unread.
     */
    public static final String PREFERENCE_NAME = "RAMEN";
    
    public static final String KEY_TYPE1_NAME = "NAME1";
    public static final String KEY_TYPE1_TIME = "TIME1";
    public static final String KEY_TYPE2_NAME = "NAME2";
    public static final String KEY_TYPE2_TIME = "TIME2";
    public static final String KEY_TYPE3_NAME = "NAME3";
    public static final String KEY_TYPE3_TIME = "TIME3";
    public static final String KEY_TYPE4_NAME = "NAME4";
    public static final String KEY_TYPE4_TIME = "TIME4";
    public static final String KEY_TYPE5_NAME = "NAME5";
    public static final String KEY_TYPE5_TIME = "TIME5";
    public static final String KEY_LAST_TYPE = "TYPE";

    /**
     * volatile makes the double-checked locking in getInstance() publish a fully built instance to
     * other threads.
     */
    static volatile PreferenceManager mInstance;
    
    /**
     * Placeholders that the constructor overwrites from string resources.
     */
    String DEFAULT_TYPE1_NAME = "Ramen1";
    String DEFAULT_TYPE2_NAME = "Ramen2";
    String DEFAULT_TYPE3_NAME = "Ramen3";
    String DEFAULT_TYPE4_NAME = "Ramen4";
    String DEFAULT_TYPE5_NAME = "Ramen5";
    
    /**
     * Five minutes in milliseconds (300000); the constructor also overwrites these.
     */
    long DEFAULT_TYPE1_TIME = TimeStandard.MINUTE_UNIT * 5;
    long DEFAULT_TYPE2_TIME = TimeStandard.MINUTE_UNIT * 5;
    long DEFAULT_TYPE3_TIME = TimeStandard.MINUTE_UNIT * 5;
    long DEFAULT_TYPE4_TIME = TimeStandard.MINUTE_UNIT * 5;
    long DEFAULT_TYPE5_TIME = TimeStandard.MINUTE_UNIT * 5;
    
    SharedPreferences mPreference = null;
    /**
     * One editor reused by every setter, each put followed by commit().
     */
    SharedPreferences.Editor mEditor = null;    
    
    /**
     * Private so instances come only from getInstance(). MainActivity.getContext() is null until
     * MainActivity.onCreate sets it.
     */
    private PreferenceManager() {
        Context context = MainActivity.getContext();
        mPreference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mEditor = mPreference.edit();
        
        DEFAULT_TYPE1_NAME = context.getResources().getString(R.string.type1_name);
        DEFAULT_TYPE2_NAME = context.getResources().getString(R.string.type2_name);
        DEFAULT_TYPE3_NAME = context.getResources().getString(R.string.type3_name);
        DEFAULT_TYPE4_NAME = context.getResources().getString(R.string.type4_name);
        DEFAULT_TYPE5_NAME = context.getResources().getString(R.string.type5_name);
        
        // Each resource string must hold a decimal millisecond count, such as "300000" for five
        // minutes; Long.parseLong throws NumberFormatException otherwise.
        DEFAULT_TYPE1_TIME = Long.parseLong(context.getResources().getString(R.string.type1_time));
        DEFAULT_TYPE2_TIME = Long.parseLong(context.getResources().getString(R.string.type2_time));
        DEFAULT_TYPE3_TIME = Long.parseLong(context.getResources().getString(R.string.type3_time));
        DEFAULT_TYPE4_TIME = Long.parseLong(context.getResources().getString(R.string.type4_time));
        DEFAULT_TYPE5_TIME = Long.parseLong(context.getResources().getString(R.string.type5_time));
    }
    
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static PreferenceManager getInstance() {        
        if (mInstance == null) {
            synchronized (PreferenceManager.class) {                
                if (mInstance == null) {
                    mInstance = new PreferenceManager();
                }
            }
        }
        
        return mInstance;
    }
    
    public void setLastType(int position) {
        mEditor.putInt(KEY_LAST_TYPE, position);
        // commit() writes to storage synchronously before returning.
        mEditor.commit();
    }
    
    public int getLastType() {
        // Returns 0, the first preset, when nothing has been saved.
        return mPreference.getInt(KEY_LAST_TYPE, 0);
    }
    
    public void setType1Name(String name) {
        mEditor.putString(KEY_TYPE1_NAME, name);
        mEditor.commit();
    }
    
    public String getType1Name() {
        // Falls back to the resource default until a name is stored; types 2 to 5 follow the same
        // pattern.
        return mPreference.getString(KEY_TYPE1_NAME, DEFAULT_TYPE1_NAME);
    }
    
    public void setType1Time(long time) {
        mEditor.putLong(KEY_TYPE1_TIME, time);
        mEditor.commit();
    }

    public long getType1Time() {
        // Milliseconds; the fallback is the value parsed from the resource.
        return mPreference.getLong(KEY_TYPE1_TIME, DEFAULT_TYPE1_TIME);
    }
    
    public void setType2Name(String name) {
        mEditor.putString(KEY_TYPE2_NAME, name);
        mEditor.commit();
    }
    
    public String getType2Name() {
        return mPreference.getString(KEY_TYPE2_NAME, DEFAULT_TYPE2_NAME);
    }
    
    public void setType2Time(long time) {
        mEditor.putLong(KEY_TYPE2_TIME, time);
        mEditor.commit();
    }

    public long getType2Time() {
        return mPreference.getLong(KEY_TYPE2_TIME, DEFAULT_TYPE2_TIME);
    }
    
    public void setType3Name(String name) {
        mEditor.putString(KEY_TYPE3_NAME, name);
        mEditor.commit();
    }
    
    public String getType3Name() {
        return mPreference.getString(KEY_TYPE3_NAME, DEFAULT_TYPE3_NAME);
    }
    
    public void setType3Time(long time) {
        mEditor.putLong(KEY_TYPE3_TIME, time);
        mEditor.commit();
    }

    public long getType3Time() {
        return mPreference.getLong(KEY_TYPE3_TIME, DEFAULT_TYPE3_TIME);
    }
    
    public void setType4Name(String name) {
        mEditor.putString(KEY_TYPE4_NAME, name);
        mEditor.commit();
    }
    
    public String getType4Name() {
        return mPreference.getString(KEY_TYPE4_NAME, DEFAULT_TYPE4_NAME);
    }
    
    public void setType4Time(long time) {
        mEditor.putLong(KEY_TYPE4_TIME, time);
        mEditor.commit();
    }

    public long getType4Time() {
        return mPreference.getLong(KEY_TYPE4_TIME, DEFAULT_TYPE4_TIME);
    }
    
    public void setType5Name(String name) {
        mEditor.putString(KEY_TYPE5_NAME, name);
        mEditor.commit();
    }
    
    public String getType5Name() {
        return mPreference.getString(KEY_TYPE5_NAME, DEFAULT_TYPE5_NAME);
    }
    
    public void setType5Time(long time) {
        mEditor.putLong(KEY_TYPE5_TIME, time);
        mEditor.commit();
    }

    public long getType5Time() {
        return mPreference.getLong(KEY_TYPE5_TIME, DEFAULT_TYPE5_TIME);
    }

}
