package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the native game engine: the shadows of the game layer's native methods record
 * here each call the engine would receive, with its arguments, and print it.
 */
public final class Engine {
    private static final List<Object[]> CALLS = new ArrayList<>();

    private Engine() {
    }

    /** Records a call that reached the engine; element 0 is its name, the rest its arguments. */
    public static void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        synchronized (CALLS) {
            CALLS.add(call);
        }
        System.out.println("engine <- " + name + Arrays.deepToString(args));
    }

    /** The arguments of every call of that name so far, oldest first. */
    public static List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        synchronized (CALLS) {
            for (Object[] call : CALLS) {
                if (call[0].equals(name)) {
                    found.add(Arrays.copyOfRange(call, 1, call.length));
                }
            }
        }
        return found;
    }

    /** Runs the main looper until a call of that name arrives; returns its last arguments. */
    public static Object[] await(String name, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<Object[]> found = calls(name);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the engine got no " + name);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void clear() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }
}
