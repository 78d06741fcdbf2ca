/*
 * Provides a two-wheel time picker: one wheel for whole minutes from 1 to 9 and one for seconds in
 * steps of ten, shown as 0 to 50. A time passed in is split into wheel positions by selectIndex,
 * and getTimemillis joins the current positions back into one value in TimeStandard units, so a
 * round trip rounds seconds down to a multiple of ten.
 */
package com.fenvolia.ramen.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvolia.ramen.MainActivity;
import com.fenvolia.ramen.R;
import com.fenvolia.ramen.TimeStandard;

public class DialogTime extends LinearLayout {

    NumberPicker mNumberPickerMinutes = null;
    NumberPicker mNumberPickerSeconds = null;
    /**
     * Labels for the seconds wheel; index i stands for i*10 seconds, and the six entries match the
     * 0 to 5 range set in init.
     */
    String[] mSeconds = { "0", "10", "20", "30", "40", "50" };
    long mTime = TimeStandard.MINUTE_UNIT * 5;

    public DialogTime(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public DialogTime(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * mTime is set before init because init ends by calling selectIndex, which reads it; the other
     * constructors keep the five-minute-unit default.
     */
    public DialogTime(Context context, long time)
    {
        super(context);
        mTime = time;
        init(context);
    }

    void init(Context context)
    {
        String inflateService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflateService);
        final LinearLayout v = (LinearLayout) li.inflate(R.layout.set_time, this, true);

        mNumberPickerMinutes = (NumberPicker) v.findViewById(R.id.numberPickerMinutes);
        // Ranges are set before selectIndex runs so the values it sets fall inside them.
        mNumberPickerMinutes.setMinValue(1);
        mNumberPickerMinutes.setMaxValue(9);
        mNumberPickerMinutes.setWrapSelectorWheel(true);

        mNumberPickerSeconds = (NumberPicker) v.findViewById(R.id.numberPickerSeconds);
        mNumberPickerSeconds.setMinValue(0);
        mNumberPickerSeconds.setMaxValue(5);
        mNumberPickerSeconds.setDisplayedValues(mSeconds);
        mNumberPickerSeconds.setWrapSelectorWheel(true);

        selectIndex();

        setFontToAllChilds(v, MainActivity.getTypeface());
    }

    /**
     * A time whose minute part is 2 and whose remaining seconds are 35 puts the minutes wheel on 2
     * and the seconds wheel on index 3, labelled 30, since integer division drops the 5.
     */
    void selectIndex()
    {
        long minutes = mTime / TimeStandard.MINUTE_UNIT;
        long seconds = (mTime % TimeStandard.MINUTE_UNIT) / TimeStandard.SECOND_UNIT;

        mNumberPickerMinutes.setValue((int) minutes);
        mNumberPickerSeconds.setValue((int) seconds / 10);
    }

    /**
     * Minutes wheel 4 and seconds index 2 give 4 minute units plus 20 second units.
     */
    public long getTimemillis()
    {
        int minutes = mNumberPickerMinutes.getValue();
        int seconds = mNumberPickerSeconds.getValue();

        long time = 0;
        time += (minutes * TimeStandard.MINUTE_UNIT);
        time += (seconds * 10 * TimeStandard.SECOND_UNIT);

        return time;
    }

    private void setFontToAllChilds(ViewGroup myMostParentLayout, Typeface tf) {
        int childCount = myMostParentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = myMostParentLayout.getChildAt(i);
            if (child instanceof ViewGroup) {
                setFontToAllChilds((ViewGroup) child, tf);
            } else if (child instanceof TextView) {
               ((TextView) child).setTypeface(tf);
            }
        }
    }
}
