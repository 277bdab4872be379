/*
 * Holds string keys for order request options; the first three values repeat their names,
 * PARAM_SRCTYPE maps to srctype, and IGNORE_MONITOR equals the shop cart constant of the same
 * name.
 */
package kd.scm.mal.common.constant;

public class MalOrderRequestConstant {

    // 参数类:是否校验备货期
    public static final String VALIDATE_REPAIRE_QTY = "VALIDATE_REPAIRE_QTY";

    /** 下单校验选项 */
    public static final String MAL_PLACE_ORDER_VALIDATE_OPTION = "MAL_PLACE_ORDER_VALIDATE_OPTION";

    /**
     * 是否忽略监听事件
     */
    public static final String IGNORE_MONITOR = "IGNORE_MONITOR";

    // 来源单据标识
    public static final String PARAM_SRCTYPE = "srctype";
}
