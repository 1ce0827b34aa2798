package com.syrira.sos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view of the app's video layouts.
 */
public class NascentVideoView extends VideoView {

    public NascentVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
