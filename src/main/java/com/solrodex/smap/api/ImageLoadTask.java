/*
 * Downloads one image in the background, moves it into the app's content directory and decodes it.
 * It then shows the image in an ImageView only if the view still carries the tag it had when the
 * task was built. The params array carries URL, key name, size and update time. When the task
 * finishes, showBitmap hides the progress layout and makes the image view and the optional retry
 * button visible.
 */
package com.solrodex.smap.api;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.NetworkHelper;

public class ImageLoadTask extends AsyncTask<String, Bitmap, Bitmap> {

    private SgpBaseActivity activity = null;
    private SgpConfig config = null;

    /**
     * Tag of the view at construction. If the view's tag has changed by the time the bitmap
     * arrives, showBitmap leaves the view untouched.
     */
    private String   expectedTag;

    private LinearLayout progressBarLayout;

    private ImageView imageView;

    private ImageButton retryImageBtn;

    public ImageLoadTask(SgpBaseActivity context, ImageView imageview, LinearLayout progressBarLayout, ImageButton retryImageBtn) {

        this.activity = context;
        this.config = SgpConfig.getInstance(this.activity);

        this.imageView = imageview;
        this.progressBarLayout = progressBarLayout;

        if (this.imageView != null) {
            // The view must already have a tag here, or toString fails on null.
            expectedTag = this.imageView.getTag().toString();
        }

        this.retryImageBtn = retryImageBtn;
    }

    protected Bitmap loadFromCache(String... params) {
        
        Bitmap image = null;

        try {

            // Without a connection nothing is attempted and null is returned.
            if (SgpUtility.isNetworkConnected(this.activity)) {

                NetworkHelper networkHelper = new NetworkHelper(this.activity);

                // Param order is [0] URL, [1] key name, [2] size, [3] update time; the time is
                // passed before the size in this call.
                boolean result = networkHelper.downloadFile(
                        params[0],
                        params[1], Long.valueOf(params[3]),
                        Long.valueOf(params[2])
                );

                if (result){
                    // The download is staged in cache/temp/; it is moved into files/content/ first.
                    ImageLoader.moveToCache(this.activity, params[1], Long.valueOf(params[3]));

                    // The bitmap is decoded from the content directory by key name, after the move
                    // into it.
                    image = ImageLoader.loadBitmap(params[1], (this.activity.getFilesDir().getAbsolutePath() + "/content/"));
                }
            }
        } catch(Exception e) {
            // Any exception is logged and null is returned, which showBitmap treats like a missing
            // image.
            this.config.logError("CacheLoadImageTask", e.getMessage());
        }

        return image;
    }

    protected void showBitmap(Bitmap bitmap) {

        if (expectedTag == null || expectedTag.equals(imageView.getTag()) == false) {
            return;
        }

        // A null bitmap keeps the view's current image, but the progress layout is still hidden
        // and the view is shown.
        if (bitmap != null) { 
            imageView.setImageBitmap(null);
            imageView.setImageBitmap(bitmap);
        }

        this.progressBarLayout.setVisibility(View.GONE);

        imageView.setVisibility(View.VISIBLE);

        if (this.retryImageBtn != null) {
            this.retryImageBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadFromCache(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

}
