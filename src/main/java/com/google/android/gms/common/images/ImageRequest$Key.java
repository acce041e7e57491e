package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Identifies one image request by the image's Uri: the key of ImageManager$BitmapCache.
 */
final class ImageRequest$Key {
    final Uri uri;

    ImageRequest$Key(Uri uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImageRequest$Key && uri.equals(((ImageRequest$Key) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
