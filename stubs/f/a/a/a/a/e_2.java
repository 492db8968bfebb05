/*
 * Stand-in for the image-filter renderer's queued work that the app bundles under obfuscated
 * names: it sets the engine's filter.
 */
package f.a.a.a.a;

public class e_2 implements Runnable {
    private final d_2 engine;
    private final c_2 filter;

    public e_2(d_2 engine, c_2 filter) {
        this.engine = engine;
        this.filter = filter;
    }

    @Override
    public void run() {
        engine.filter = filter;
    }
}
