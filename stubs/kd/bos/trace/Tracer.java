// Stand-in of the platform's tracer: spans open and close on the current thread.
package kd.bos.trace;

import java.util.ArrayDeque;
import java.util.Deque;

public class Tracer {
    static final ThreadLocal<Deque<TraceSpan>> OPEN_SPANS = ThreadLocal.withInitial(ArrayDeque::new);

    public static TraceSpan create(String type, String name) {
        TraceSpan span = new TraceSpan();
        OPEN_SPANS.get().push(span);
        return span;
    }

    public static TraceSpan getCurrentSpan() {
        return OPEN_SPANS.get().peek();
    }
}
