package com.syrira.sos.beprepared;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.mirerio.toolkit.NascentActivity;
import com.mirerio.toolkit.services.IFullscreenActivity;
import com.mirerio.toolkit.services.INoTitleActivity;
import com.syrira.sos.R;

/**
 * Shows an article image full screen. Callers set the statics before starting it.
 */
public class ImageViewerActivity extends NascentActivity implements INoTitleActivity, IFullscreenActivity {

    public static String _imageName;

    public static Bitmap _imageBitmap;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.be_prepared_image_view);
        this.setTitle(_imageName);
        ((ImageView) this.findViewById(R.id.imageView)).setImageBitmap(_imageBitmap);
    }
}
