package nmss.app;

/** Stand-in for NMSS's guarded short (see NmssSa): it keeps the value it is given. */
public class NmssSvShort {

    private short value;

    public void set(short v) {
        value = v;
    }

    public void add(short v) {
        value = (short) (value + v);
    }

    public void sub(short v) {
        value = (short) (value - v);
    }

    public short get() {
        return value;
    }

    public void release() {
        value = 0;
    }
}
