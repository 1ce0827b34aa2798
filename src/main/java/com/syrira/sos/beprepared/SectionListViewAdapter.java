package com.syrira.sos.beprepared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrira.sos.R;
import com.syrira.sos.data.Section;

/**
 * List adapter over a fixed section array. Each row shows the section's name.
 */
public final class SectionListViewAdapter extends ArrayAdapter<Section> {

    public SectionListViewAdapter(final Context context, final Section[] sections) {
        super(context, R.layout.beprepared_list_item_view, R.id.beprepared_item_title, sections);
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final TextView name = (TextView) super.getView(position, view, parent);
        name.setText(this.getItem(position).getName());
        return name;
    }
}
