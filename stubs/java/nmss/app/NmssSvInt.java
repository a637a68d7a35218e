package nmss.app;

/** Stand-in for NMSS's guarded int (see NmssSa): it keeps the value it is given. */
public class NmssSvInt {

    private int value;

    public void set(int v) {
        value = v;
    }

    public void add(int v) {
        value += v;
    }

    public void sub(int v) {
        value -= v;
    }

    public int get() {
        return value;
    }

    public void release() {
        value = 0;
    }
}
