/*
 * Surrounding whitespace is trimmed; non-numeric text throws NumberFormatException.
 */
package kd.scm.common.util;

import java.math.BigDecimal;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

/**
 * Working replacement for the class of this name in the product's common module.
 */
public class CommonUtil {

    /** The number a text holds; empty text is 0. */
    public static BigDecimal getBigDecimalPro(String text) {
        return text == null || text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
    }

    /** Throws the messages of a failed operation. */
    public static void check(OperationResult result) {
        if (!result.isSuccess()) {
            throw new KDBizException(String.join("\n", result.getMessages()));
        }
    }
}
