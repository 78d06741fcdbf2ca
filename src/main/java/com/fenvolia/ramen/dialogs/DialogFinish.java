/*
 * Builds the content of the dialog shown when the countdown ends. It inflates dialog_finish with
 * this layout as the root and gives the finish text MainActivity's shared typeface.
 */
package com.fenvolia.ramen.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.ramen.MainActivity;
import com.fenvolia.ramen.R;

/**
 * Finish panel. It inflates dialog_finish into itself and says that the ramen is ready.
 */
public class DialogFinish extends LinearLayout {

    public DialogFinish(Context context)
    {
        super(context);

        String inflateService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflateService);
        // Because attachToRoot is true, the inflated views become children of this layout, so
        // findViewById on this finds the text.
        li.inflate(R.layout.dialog_finish, this, true);

        TextView textView = (TextView) findViewById(R.id.textViewFinish);
        textView.setTypeface(MainActivity.getTypeface());
    }
}
