/*
 * Stand-in for the image-filter renderer's engine that the app bundles under obfuscated names: it
 * keeps the picture, the filter and the work queued to run before the next drawing.
 */
package f.a.a.a.a;

import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.Queue;

public class d_2 {
    private final Queue<Runnable> queue = new ArrayDeque<>();
    private Bitmap picture;
    c_2 filter = new c_2();

    /** Gives the engine its picture; this stand-in ignores the recycle flag. */
    public void a(Bitmap picture, boolean recycle) {
        this.picture = picture;
    }

    /** Queues work to run before the next drawing. */
    public void a(Runnable work) {
        queue.add(work);
    }

    /** Runs the queued work, then draws the picture through the filter. */
    Bitmap a() {
        while (!queue.isEmpty()) {
            queue.poll().run();
        }
        return filter.a(picture);
    }
}
