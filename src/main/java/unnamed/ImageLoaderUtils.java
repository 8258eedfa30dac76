/*
 * Sends image loads through one Glide request builder tied to the target view's lifecycle, with
 * the placeholder resource shown while loading and again on failure. The rounded variant adds a
 * centre crop followed by corner rounding, its radius converted from dp.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/** Glide loads: model is a path, File, Uri, URL, resource id or Drawable. */
public final class ImageLoaderUtils {
    private ImageLoaderUtils() {
    }

    public static void loadImage(Object model, ImageView imageView, int placeholder) {
        // A null view is ignored instead of being passed to Glide.
        if (imageView == null) return;
        request(model, imageView, placeholder).into(imageView);
    }

    /** As loadImage, cropped to the view with corners rounded by radiusDp. */
    public static void loadImage(Object model, ImageView imageView, int placeholder, int radiusDp) {
        if (imageView == null) return;
        request(model, imageView, placeholder)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(radiusDp))).into(imageView);
    }

    private static RequestBuilder<Drawable> request(Object model, ImageView imageView, int placeholder) {
        RequestBuilder<Drawable> builder = model instanceof Drawable
                ? Glide.with(imageView).load((Drawable) model) : Glide.with(imageView).load(model);
        return builder.placeholder(placeholder).error(placeholder);
    }
}
