/*
 * Checks the bitmap cache against Robolectric's ActivityManager: the byte limit comes from the
 * memory class, and a get refreshes an entry so eviction takes the least recently used one.
 */
package com.google.android.gms.common.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerCacheTest {

    @Test
    public void limitIsAThirdOfTheMemoryClassAndTheEldestBitmapGoes() {
        Context context = RuntimeEnvironment.getApplication();
        // A 1 MB memory class gives a limit of (int) (0.33f * 1048576) = 346030 bytes.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1);
        ImageManager$BitmapCache cache = new ImageManager$BitmapCache(context);
        assertEquals((int) (0.33f * 1048576), cache.maxSize());

        // 200 rows of 800 bytes each: two fit, a third evicts the eldest.
        ImageRequest$Key first = new ImageRequest$Key(Uri.parse("content://images/1"));
        cache.put(first, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        cache.put(new ImageRequest$Key(Uri.parse("content://images/2")), Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals(320000, cache.size());
        // A new key with an equal Uri finds the entry through equals and hashCode, and the hit
        // makes image 1 the most recent, so the third put, reaching 480000 bytes, evicts image 2
        // instead.
        assertNotNull(cache.get(new ImageRequest$Key(Uri.parse("content://images/1"))));
        cache.put(new ImageRequest$Key(Uri.parse("content://images/3")), Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertNull(cache.get(new ImageRequest$Key(Uri.parse("content://images/2"))));
        assertNotNull(cache.get(first));
    }
}
