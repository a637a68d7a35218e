package nmss.app;

/** Stand-in for NMSS's guarded float (see NmssSa): it keeps the value it is given. */
public class NmssSvFloat {

    private float value;

    public void set(float v) {
        value = v;
    }

    public void add(float v) {
        value += v;
    }

    public void sub(float v) {
        value -= v;
    }

    public float get() {
        return value;
    }

    public void release() {
        value = 0;
    }
}
