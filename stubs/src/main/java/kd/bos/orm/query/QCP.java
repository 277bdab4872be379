package kd.bos.orm.query;

/**
 * Stand-in for the platform class of this name: the compare operators that QFilter evaluates.
 */
public class QCP {

    public static final String equals = "=";

    public static final String not_equals = "!=";

    public static final String in = "in";

    public static final String not_in = "not in";

    private QCP() {
    }
}
