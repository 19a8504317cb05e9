package app.common.core;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a remote image into a view.
 */
public class ImageLoader {

    /**
     * An empty or null url leaves the view as it is.
     */
    public static void load(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.get().load(url).into(view);
    }
}
