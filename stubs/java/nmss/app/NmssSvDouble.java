package nmss.app;

/** Stand-in for NMSS's guarded double (see NmssSa): it keeps the value it is given. */
public class NmssSvDouble {

    private double value;

    public void set(double v) {
        value = v;
    }

    public void add(double v) {
        value += v;
    }

    public void sub(double v) {
        value -= v;
    }

    public double get() {
        return value;
    }

    public void release() {
        value = 0;
    }
}
