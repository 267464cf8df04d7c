// Stand-in of the platform's trace span (see Tracer).
package kd.bos.trace;

public class TraceSpan implements AutoCloseable {
    private final long start = System.currentTimeMillis();

    public long getCost() {
        return System.currentTimeMillis() - start;
    }

    @Override
    public void close() {
        Tracer.OPEN_SPANS.get().remove(this);
    }
}
