/*
 * Builds an about panel by inflating a layout into this LinearLayout and wiring a license button
 * that opens a second dialog showing the license layout with a single OK button. The app typeface
 * is applied last, once every inflated child exists.
 */
package com.fenvolia.ramen.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.ramen.MainActivity;
import com.fenvolia.ramen.R;

public class DialogAbout extends LinearLayout {

    Button mButtonLicense = null;
    String mStringOK;

    public DialogAbout(final Context context)
    {
        super(context);

        String inflateService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflateService);
        // With attachToRoot true, inflate returns this same view, so the cast to LinearLayout
        // holds and v is the panel itself.
        final LinearLayout v = (LinearLayout) li.inflate(R.layout.dialog_about, this, true);

        // The OK label is read once here so the click handler can reuse it.
        mStringOK = context.getResources().getString(R.string.text_ok);

        mButtonLicense = (Button) v.findViewById(R.id.buttonLicense);
        mButtonLicense.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                QustomDialogBuilder qdb = new QustomDialogBuilder(mButtonLicense.getContext())
                        .setTitle("Open Source License")
                        .setCustomView(R.layout.dialog_license, mButtonLicense.getContext());
                qdb.setPositiveButton(mStringOK, null);
                qdb.show();
            }
        });
        
        setFontToAllChilds(v, MainActivity.getTypeface());
    }

    /**
     * Walks the tree depth first; ViewGroup is tested first so containers are descended rather
     * than styled, and buttons, being TextView subclasses, also get the font.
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
