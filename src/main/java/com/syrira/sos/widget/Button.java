package com.syrira.sos.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's button, as its layouts declare it.
 */
public class Button extends android.widget.Button {

    public Button(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
