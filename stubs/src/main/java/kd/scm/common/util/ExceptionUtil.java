/*
 * Captures printStackTrace output into a string.
 */
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Working replacement for the class of this name in the product's common module.
 */
public class ExceptionUtil {

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
