package nmss.app;

/** Stand-in for NMSS's guarded byte (see NmssSa): it keeps the value it is given. */
public class NmssSvByte {

    private byte value;

    public void set(byte v) {
        value = v;
    }

    public void add(byte v) {
        value = (byte) (value + v);
    }

    public void sub(byte v) {
        value = (byte) (value - v);
    }

    public byte get() {
        return value;
    }

    public void release() {
        value = 0;
    }
}
