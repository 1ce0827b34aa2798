/*
 * Pairs a toggle button with an int article type. Both are set once at construction and are only
 * read afterwards.
 */
package com.syrira.sos.beprepared;

import android.widget.ToggleButton;

public class ArticleTabElement {

    private ToggleButton _button;
    private int _articleType;

    public ArticleTabElement(ToggleButton button, int articleType) {
        this._button = button;
        this._articleType = articleType;
    }

    public ToggleButton getButton() {
        return this._button;
    }

    public int getArticleType() {
        return this._articleType;
    }

}
