/*
 * Holds a return request object, the raw service result and a source string, and leaves turning a
 * result into an AftersaleUpdateModel to subclasses through convertModel. The two-argument
 * constructor reads the source from the request's platform field, so it needs a non-null request.
 */
package kd.scm.mal.common.aftersale;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Descsion 售后单更新，由平台实现将售后结果转为更新模型
 */
public abstract class AbstractAfterSaleUpdater {

    private final DynamicObject malreturnreqDyn;

    /**
     * Kept protected so subclasses can read the stored result; convertModel itself receives its
     * result as an argument.
     */
    protected final Object serviceResult;

    private final String source;

    public AbstractAfterSaleUpdater(DynamicObject returnReqDyn, Object serviceResult) {
        this(returnReqDyn, serviceResult, returnReqDyn.getString("platform"));
    }

    public AbstractAfterSaleUpdater(DynamicObject returnReqDyn, Object serviceResult, String source) {
        this.malreturnreqDyn = returnReqDyn;
        this.serviceResult = serviceResult;
        this.source = source;
    }

    public DynamicObject getMalreturnreqDyn() {
        return malreturnreqDyn;
    }

    public String getSource() {
        return source;
    }

    public abstract AftersaleUpdateModel convertModel(Object result);
}
