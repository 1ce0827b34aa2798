package com.syrira.sos.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrira.sos.R;

/**
 * List adapter over the video entries. Each row shows the entry's thumbnail and title.
 */
public final class VideoListViewAdapter extends ArrayAdapter<Video> {

    public VideoListViewAdapter(final Context context, final Video[] videos) {
        super(context, R.layout.video_list_view_item, R.id.title, videos);
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final View row = super.getView(position, view, parent);
        final Video video = this.getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(video.getVideoTitle());
        ((ImageView) row.findViewById(R.id.videoThumbnail)).setImageBitmap(
            VideoDescriptor.getInstance().getBitmapImage(video.getThumbnail()));
        return row;
    }
}
