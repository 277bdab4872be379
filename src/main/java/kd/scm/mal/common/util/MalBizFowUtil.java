/*
 * Runs save and other operations on bills through OperationServiceHelper with one shared option
 * set, and logs successes and failures when asked. Callers chain the steps by passing each
 * result's success ids to the next operation.
 */
package kd.scm.mal.common.util;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 商城业务流程中对目标单据执行保存、提交、审核等操作
 */
public class MalBizFowUtil {

    private static final Log log = LogFactory.getLog(MalBizFowUtil.class);

    /**
     * 忽略权限、校验、交互，非严格执行，不走工作流
     */
    public static OperateOption createDefaultOpiton() {
        // String.valueOf turns each flag into the string "true" or "false" before it is stored as
        // an option variable.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("WF", String.valueOf(false));
        option.setVariableValue("ignoreValidation", String.valueOf(true));
        option.setVariableValue("ignoreinteraction", String.valueOf(true));
        return option;
    }

    public static OperationResult doSaveOperation(String entityKey, List<DynamicObject> targetData, OperateOption option) {
        // Save runs on the objects themselves, copied into an array; doOperation works on ids
        // instead.
        return OperationServiceHelper.executeOperate("save", entityKey, targetData.toArray(new DynamicObject[0]), option);
    }

    /**
     * 执行操作，按参数记录成功与失败的单据
     */
    public static OperationResult doOperation(String entityKey, String operationKey, Object[] ids, OperateOption option,
            boolean logSuccess, boolean logFail) {
        OperationResult result = OperationServiceHelper.executeOperate(operationKey, entityKey, ids, option);
        // Success ids are logged even when some bills failed; failures are logged at error level
        // only when the whole result is not successful.
        if (logSuccess) {
            log.info("@@@MalBizFowUtil." + entityKey + "." + operationKey + "成功：" + result.getSuccessPkIds());
        }
        if (logFail && !result.isSuccess()) {
            log.error("@@@MalBizFowUtil." + entityKey + "." + operationKey + "失败：" + result.getMessages());
        }
        return result;
    }
}
