package com.syrira.sos.beprepared;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.syrira.sos.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Methods here are callable from article page scripts through the "Android" JavaScript name.
 */
public class JavaScriptInterface {

    private Context _context;

    /**
     * Instantiate the interface and set the context
     */
    JavaScriptInterface(final Context context) {
        this._context = context;
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        Toast.makeText(this._context, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showFullScreenImage(final String imageName) {

        Bitmap bitmap = null;

        // A null or empty name, or one not in the assets, shows the not-found toast and opens
        // nothing.
        if(imageName != null && imageName.length() > 0) {
            // load image from asset
            InputStream inputStream = null;
            BufferedInputStream bufferedInputStream = null;

            try {
              inputStream = this._context.getAssets().open(imageName);
              bufferedInputStream = new BufferedInputStream(inputStream);
              bitmap = BitmapFactory.decodeStream(bufferedInputStream);
              bufferedInputStream.close();
              inputStream.close();
            } catch (IOException ioe){
              Log.d("BePrepared_JavaScriptInterface", "Image load error", ioe);
            }

            if (bitmap != null) {
              // set image name into image viewer so that it can handle setting action bar title depending on display/orientation
              ImageViewerActivity._imageName = imageName;

              // forward to image viewer activity
              Intent intent = new Intent(this._context, ImageViewerActivity.class);
              ImageViewerActivity._imageBitmap = bitmap;
              this._context.startActivity(intent);
            }

        }
        if (bitmap == null) {
            final String errMsg = this._context.getResources().getString(R.string.be_prepared_image_not_found_err);
            Toast.makeText(this._context, errMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
