/*
 * Builds the content of the dialog that asks whether to stop a run. It inflates dialog_stop into
 * this layout and gives its text MainActivity's shared typeface.
 */
package com.fenvolia.ramen.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.ramen.MainActivity;
import com.fenvolia.ramen.R;

/**
 * Stop panel. It inflates dialog_stop into itself and asks whether to stop the countdown.
 */
public class DialogStop extends LinearLayout {

    public DialogStop(Context context)
    {
        super(context);

        String inflateService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflateService);
        // Because attachToRoot is true, the views are attached here, so this layout's findViewById
        // reaches textViewStop.
        li.inflate(R.layout.dialog_stop, this, true);

        TextView textView = (TextView) findViewById(R.id.textViewStop);
        textView.setTypeface(MainActivity.getTypeface());
    }
}
