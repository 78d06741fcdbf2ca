/*
 * Builds the settings panel for five named timer types, where each row pairs a text field holding
 * the type's name with a button showing its time as mm:ss. init loads all names and times from the
 * PreferenceManager singleton, fills the rows, and gives each button a handler that opens a
 * DialogTime picker seeded with that row's current time. Confirming the picker updates the stored
 * field, the button label and the saved preference at once, while names are only read back through
 * the getters. The shared typeface is applied after every row is built.
 */
package com.fenvolia.ramen.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.ramen.MainActivity;
import com.fenvolia.ramen.PreferenceManager;
import com.fenvolia.ramen.R;
import com.fenvolia.ramen.TimeStandard;

public class DialogSetting extends LinearLayout {

    EditText mEditTextType1 = null;
    Button mButtonType1 = null;
    EditText mEditTextType2 = null;
    Button mButtonType2 = null;
    EditText mEditTextType3 = null;
    Button mButtonType3 = null;
    EditText mEditTextType4 = null;
    Button mButtonType4 = null;
    EditText mEditTextType5 = null;
    Button mButtonType5 = null;
    String mStringTime;
    String mStringOK;
    String mStringCancel;
    /**
     * Each constructor calls init, which replaces these five-minute-unit defaults with the saved
     * times before any label is drawn.
     */
    long mTime1 = TimeStandard.MINUTE_UNIT * 5;
    long mTime2 = TimeStandard.MINUTE_UNIT * 5;
    long mTime3 = TimeStandard.MINUTE_UNIT * 5;
    long mTime4 = TimeStandard.MINUTE_UNIT * 5;
    long mTime5 = TimeStandard.MINUTE_UNIT * 5;
    /**
     * Each holds the picker built by the latest click on its row, so the OK handler reads the
     * values the user just set.
     */
    DialogTime mDialogTime1 = null;
    DialogTime mDialogTime2 = null;
    DialogTime mDialogTime3 = null;
    DialogTime mDialogTime4 = null;
    DialogTime mDialogTime5 = null;

    /**
     * All three constructors share init, so the panel looks the same whether built from code or
     * from a layout file.
     */
    public DialogSetting(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public DialogSetting(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public DialogSetting(Context context)
    {
        super(context);
        init(context);
    }

    void init(Context context)
    {
        String inflateService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflateService);
        // Inflating with attachToRoot true returns this view itself, so v can be searched for the
        // row views.
        final LinearLayout v = (LinearLayout) li.inflate(R.layout.setting, this, true);

        mStringTime = context.getResources().getString(R.string.ramen_time);
        mStringOK = context.getResources().getString(R.string.text_ok);
        mStringCancel = context.getResources().getString(R.string.text_cancel);

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Names go straight into the text fields, while times are kept in the mTime fields because
        // each picker is seeded from them and writes back to them.
        String name1, name2, name3, name4, name5;
        name1 = PreferenceManager.getInstance().getType1Name();
        mTime1 = PreferenceManager.getInstance().getType1Time();
        name2 = PreferenceManager.getInstance().getType2Name();
        mTime2 = PreferenceManager.getInstance().getType2Time();
        name3 = PreferenceManager.getInstance().getType3Name();
        mTime3 = PreferenceManager.getInstance().getType3Time();
        name4 = PreferenceManager.getInstance().getType4Name();
        mTime4 = PreferenceManager.getInstance().getType4Time();
        name5 = PreferenceManager.getInstance().getType5Name();
        mTime5 = PreferenceManager.getInstance().getType5Time();

        // The setting layout must contain all ten ids looked up below; a missing one makes the
        // following setText throw NullPointerException.
        mEditTextType1 = (EditText) v.findViewById(R.id.editTextType1);
        mButtonType1 = (Button) v.findViewById(R.id.buttonType1);
        mEditTextType1.setText(name1);
        mButtonType1.setText(getTextTime(mTime1));
        mButtonType1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A fresh picker is built on every click, seeded with mTime1 so it opens at the
                // value last confirmed rather than at one left over from an earlier dialog.
                mDialogTime1 = new DialogTime(mButtonType1.getContext(), mTime1);
                QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonType1.getContext())
                        .setTitle(mStringTime)
                        .setCustomView(mDialogTime1);
		// Only the positive button commits: the field, the label and the saved preference are
		// updated together so they stay in step.
		qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        long t = mDialogTime1.getTimemillis();
                        mTime1 = t;
                        mButtonType1.setText(getTextTime(t));
                        PreferenceManager.getInstance().setType1Time(t);
                    }
                });
		// Cancel has no listener, so the picked value is dropped and mTime1, the label and the
		// preference keep their old values.
		qdb.setNegativeButton(mStringCancel, null);
                qdb.show();
            }
        });

        // Rows two to five repeat the row-one wiring exactly, each bound to its own fields and its
        // own PreferenceManager setter.
        mEditTextType2 = (EditText) v.findViewById(R.id.editTextType2);
        mButtonType2 = (Button) v.findViewById(R.id.buttonType2);
        mEditTextType2.setText(name2);
        mButtonType2.setText(getTextTime(mTime2));
        mButtonType2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialogTime2 = new DialogTime(mButtonType2.getContext(), mTime2);
                QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonType2.getContext())
                        .setTitle(mStringTime)
                        .setCustomView(mDialogTime2);
		qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        long t = mDialogTime2.getTimemillis();
                        mTime2 = t;
                        mButtonType2.setText(getTextTime(t));
                        PreferenceManager.getInstance().setType2Time(t);
                    }
                });
		qdb.setNegativeButton(mStringCancel, null);
                qdb.show();
            }
        });

        mEditTextType3 = (EditText) v.findViewById(R.id.editTextType3);
        mButtonType3 = (Button) v.findViewById(R.id.buttonType3);
        mEditTextType3.setText(name3);
        mButtonType3.setText(getTextTime(mTime3));
        mButtonType3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialogTime3 = new DialogTime(mButtonType3.getContext(), mTime3);
                QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonType3.getContext())
                        .setTitle(mStringTime)
                        .setCustomView(mDialogTime3);
		qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        long t = mDialogTime3.getTimemillis();
                        mTime3 = t;
                        mButtonType3.setText(getTextTime(t));
                        PreferenceManager.getInstance().setType3Time(t);
                    }
                });
		qdb.setNegativeButton(mStringCancel, null);
                qdb.show();
            }
        });

        mEditTextType4 = (EditText) v.findViewById(R.id.editTextType4);
        mButtonType4 = (Button) v.findViewById(R.id.buttonType4);
        mEditTextType4.setText(name4);
        mButtonType4.setText(getTextTime(mTime4));
        mButtonType4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialogTime4 = new DialogTime(mButtonType4.getContext(), mTime4);
                QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonType4.getContext())
                        .setTitle(mStringTime)
                        .setCustomView(mDialogTime4);
		qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        long t = mDialogTime4.getTimemillis();
                        mTime4 = t;
                        mButtonType4.setText(getTextTime(t));
                        PreferenceManager.getInstance().setType4Time(t);
                    }
                });
		qdb.setNegativeButton(mStringCancel, null);
                qdb.show();
            }
        });

        mEditTextType5 = (EditText) v.findViewById(R.id.editTextType5);
        mButtonType5 = (Button) v.findViewById(R.id.buttonType5);
        mEditTextType5.setText(name5);
        mButtonType5.setText(getTextTime(mTime5));
        mButtonType5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialogTime5 = new DialogTime(mButtonType5.getContext(), mTime5);
                QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonType5.getContext())
                        .setTitle(mStringTime)
                        .setCustomView(mDialogTime5);
		qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        long t = mDialogTime5.getTimemillis();
                        mTime5 = t;
                        mButtonType5.setText(getTextTime(t));
                        PreferenceManager.getInstance().setType5Time(t);
                    }
                });
		qdb.setNegativeButton(mStringCancel, null);
                qdb.show();
            }
        });

        // Runs after all five rows are built, so every label, field and button, including the time
        // buttons, receives the shared typeface.
        setFontToAllChilds(v, MainActivity.getTypeface());
    }


    /**
     * Splits a time into whole minutes and the remaining whole seconds, dropping any part below
     * one second unit; a time whose minute part is 3 and whose remaining seconds are 20 formats as
     * 03:20. %02d pads to two digits but does not cap them, so 125 minutes shows as 125.
     */
    String getTextTime(long time)
    {
        long minutes = time / TimeStandard.MINUTE_UNIT;
        long seconds = (time % TimeStandard.MINUTE_UNIT) / TimeStandard.SECOND_UNIT;
        String text = String.format("%02d:%02d",  minutes, seconds);

        return text;
    }

    /**
     * Returns the name currently in the field, including unsaved edits; unlike times, this class
     * saves no names to PreferenceManager itself.
     */
    public String getType1Name()
    {
        return mEditTextType1.getText().toString();
    }

    public String getType2Name()
    {
        return mEditTextType2.getText().toString();
    }

    public String getType3Name()
    {
        return mEditTextType3.getText().toString();
    }

    public String getType4Name()
    {
        return mEditTextType4.getText().toString();
    }

    public String getType5Name()
    {
        return mEditTextType5.getText().toString();
    }

    /**
     * Depth-first walk; ViewGroup is tested before TextView so containers are descended rather
     * than styled, and Button and EditText, both TextView subclasses, are styled.
     */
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
