package com.syrira.sos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syrira.sos.R;

/**
 * A workflow link: a text and an optional subtext, laid out by one of the widget_linkbutton
 * layouts. Declared in a layout, it is the link bar.
 */
public class LinkButton extends LinearLayout {

    private final android.widget.TextView _text;
    private final android.widget.TextView _subtext;

    public LinkButton(final Context context, final int layoutId) {
        super(context);
        inflate(context, layoutId, this);
        this._text = (android.widget.TextView) this.findViewById(R.id.widget_text);
        this._subtext = (android.widget.TextView) this.findViewById(R.id.widget_subtext);
    }

    public LinkButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_linkbutton_bar, this);
        this._text = (android.widget.TextView) this.findViewById(R.id.widget_text);
        this._subtext = null;
    }

    public void setText(final String text) {
        this._text.setText(text);
    }

    /**
     * A null subtext hides the subtext line.
     */
    public void setSubtext(final String subtext) {
        this._subtext.setText(subtext);
        this._subtext.setVisibility(subtext == null ? View.GONE : View.VISIBLE);
    }
}
