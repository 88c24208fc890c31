/*
 * Caches decoded bitmaps in a map keyed by the id, which is also the URL that gets downloaded and
 * is passed back to the callback. loadAsync first looks the id up under the map's lock and answers
 * at once on a hit. On a miss, an AsyncTask downloads and decodes the image in the background,
 * then stores and delivers the bitmap in onPostExecute.
 */
package ru.pelraro.money.wallet.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.google.inject.Singleton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.money.wallet.utils.Utils;

/**
 * Downloads each image once and keeps its bitmap for the application's life; the callback runs on
 * the main thread, and only for a loaded image.
 */
@Singleton
public class ImageCache implements IImageCache {

    private static final String TAG = Utils.logTag(ImageCache.class);

    /**
     * Every get and put synchronizes on this map, since loadAsync may be called from any thread.
     * Entries are never removed.
     */
    private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

    @Override
    public void loadAsync(final String id, final ImageCallback callback, final Context context) {
        Bitmap cached;
        synchronized (images) {
            cached = images.get(id);
        }
        if (cached != null) {
            callback.onImageLoaded(new BitmapDrawable(context.getResources(), cached), id);
            return;
        }
        // Two calls for the same uncached id each start a download, and the later result replaces
        // the earlier one in the map.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(id).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        try {
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // BitmapFactory returns null without throwing for data it cannot decode, so
                    // both that case and this catch leave the map untouched. A later call then
                    // tries the download again.
                    Log.w(TAG, "Cannot load " + id, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    synchronized (images) {
                        images.put(id, bitmap);
                    }
                    callback.onImageLoaded(new BitmapDrawable(context.getResources(), bitmap), id);
                }
            }
        }.execute();
    }
}
