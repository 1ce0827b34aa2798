package com.syrira.sos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syrira.sos.R;

/**
 * An info panel with a title and a subtitle (widget_message_title, widget_message_subtitle).
 */
public class Message extends LinearLayout {

    public Message(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_message, this);
    }
}
