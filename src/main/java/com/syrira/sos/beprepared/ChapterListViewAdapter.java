package com.syrira.sos.beprepared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrira.sos.R;
import com.syrira.sos.data.Chapter;

/**
 * List adapter over a fixed chapter array. Each row shows the chapter's title.
 */
public final class ChapterListViewAdapter extends ArrayAdapter<Chapter> {

    public ChapterListViewAdapter(final Context context, final Chapter[] chapters) {
        super(context, R.layout.beprepared_list_item_view, R.id.beprepared_item_title, chapters);
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final TextView title = (TextView) super.getView(position, view, parent);
        title.setText(this.getItem(position).getTitle());
        return title;
    }
}
