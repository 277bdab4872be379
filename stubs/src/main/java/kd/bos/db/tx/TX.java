package kd.bos.db.tx;

/**
 * Stand-in for the platform class of this name.
 */
public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
