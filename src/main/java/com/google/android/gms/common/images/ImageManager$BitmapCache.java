package com.google.android.gms.common.images;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class ImageManager$BitmapCache extends LruCache<ImageRequest$Key, Bitmap> {
    // Cache size is a third of the app's memory class (large memory class when the app requests a large heap), in bytes.
    public ImageManager$BitmapCache(Context context) {
        // For example, a 64 MB memory class gives a limit of about 22 MB.
        super((int) (0.33f * (1048576 * ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0 ? ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass() : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()))));
    }

    @Override
    protected final void entryRemoved(boolean evicted, ImageRequest$Key key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected final int sizeOf(ImageRequest$Key key, Bitmap bitmap) {
        // Measures in bytes, matching the byte-based limit; row bytes include any row padding, so
        // a 100-pixel-high bitmap with 400-byte rows counts 40000.
        return bitmap.getHeight() * bitmap.getRowBytes();
    }
}
