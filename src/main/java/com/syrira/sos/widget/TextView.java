package com.syrira.sos.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Text view that can take its font from an asset.
 */
public class TextView extends android.widget.TextView {

    public TextView(final Context context) {
        super(context);
    }

    public TextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the typeface from a font file under assets, e.g. "fonts/DroidSans.ttf".
     */
    public void setFont(final String assetPath) {
        this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), assetPath));
    }
}
