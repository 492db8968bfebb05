/*
 * Stand-in for the image-filter renderer's helper that the app bundles under obfuscated names; no
 * registry serves it and a renderer is not rebuilt. It draws the picture through its filter on
 * the CPU.
 */
package f.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {
    /** The engine. */
    public d_2 a;
    /** The filter. */
    public c_2 b;
    /** The picture. */
    public Bitmap c;

    public a_2(Context context) {
        a = new d_2();
    }

    /** Runs the engine's queued work and returns its picture drawn through its filter, as a new bitmap. */
    public Bitmap a() {
        return a.a();
    }
}
