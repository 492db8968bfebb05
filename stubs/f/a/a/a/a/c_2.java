/*
 * Stand-in for the image-filter renderer's plain filter that the app bundles under obfuscated
 * names: it passes the pixels through unchanged.
 */
package f.a.a.a.a;

import android.graphics.Bitmap;

public class c_2 {
    /** Draws the picture through this filter into a new bitmap. */
    public Bitmap a(Bitmap picture) {
        return picture.copy(Bitmap.Config.ARGB_8888, true);
    }
}
