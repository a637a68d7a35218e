package nmss.app;

/** Stand-in for NMSS's guarded long (see NmssSa): it keeps the value it is given. */
public class NmssSvLong {

    private long value;

    public void set(long v) {
        value = v;
    }

    public void add(long v) {
        value += v;
    }

    public void sub(long v) {
        value -= v;
    }

    public long get() {
        return value;
    }

    public void release() {
        value = 0;
    }
}
