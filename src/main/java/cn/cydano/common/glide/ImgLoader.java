/*
 * Static wrappers over Glide that load either a URL string or a local File into an ImageView, with
 * the request tied to the given Context's lifecycle.
 */
package cn.cydano.common.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImgLoader {

    public static void display(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void display(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).into(imageView);
    }
}
