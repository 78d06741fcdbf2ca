/*
 * Each method calls the matching AlertDialog.Builder setter and returns this, so the narrower
 * return type carries on through a chain.
 */
package com.fenvolia.ramen.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * AlertDialog.Builder whose title and custom view setters return this type, so the calls chain
 * into the builder's own buttons and show().
 */
public class QustomDialogBuilder extends AlertDialog.Builder {

    public QustomDialogBuilder(Context context)
    {
        super(context);
    }

    @Override
    public QustomDialogBuilder setTitle(CharSequence title)
    {
        super.setTitle(title);
        return this;
    }

    public QustomDialogBuilder setCustomView(View view)
    {
        setView(view);
        return this;
    }

    public QustomDialogBuilder setCustomView(int layoutResId, Context context)
    {
        // With a null parent, the layout_ attributes on the inflated root are not applied.
        return setCustomView(View.inflate(context, layoutResId, null));
    }
}
