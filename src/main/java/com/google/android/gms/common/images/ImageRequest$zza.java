package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Identifies one image request by the image's Uri: the key of ImageManager$zza's bitmap cache.
 */
final class ImageRequest$zza {
    final Uri uri;

    ImageRequest$zza(Uri uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImageRequest$zza && uri.equals(((ImageRequest$zza) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
