package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * 网络图片加载（Volley的ImageRequest）
 */
public class AppCompatGlideUtil {

    private static RequestQueue requestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Loads the image at url into the view. The view remembers the last url it was asked for, so
     * an older request that finishes late does not overwrite a newer image. A failed load leaves
     * the view as it was.
     */
    public static void loadImage(Context context, final ImageView imageView, final String url) {
        if (context == null || imageView == null || AppCompatCommonUtil.isEmptyString(url)) {
            return;
        }
        imageView.setTag(url);
        ImageRequest request = new ImageRequest(url,
                bitmap -> {
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                },
                0, 0, imageView.getScaleType(), Bitmap.Config.ARGB_8888,
                error -> AppCompatLogUtil.i("AppCompatGlideUtil", "load failed: " + url));
        request.setShouldCache(true);
        getRequestQueue(context).add(request);
    }
}
