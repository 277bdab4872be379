/*
 * Starts the goods update flow for SKUs named in product-add messages. doExcute collects SKUs with
 * getKeyList and retries the batch with false when none are found. Otherwise it filters them
 * through filterUnsyncWhenEnableExternalSearch and starts the flow on the remaining set.
 */
package kd.scm.mal.common.ecmessage.msg.xfs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

/**
 * 商品增加
 */
public class XfsProdAddMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XfsProdAddMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        List<String> skusOfAdd = getKeyList(messageDyos, XfsMsgTypeEnum.PROD_ADD.getVal(), "skuNo");
        logger.info("@@@XfsProdAddMessageHandler新增的SKU：" + skusOfAdd);
        if (skusOfAdd.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }

        skusOfAdd =
            EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfAdd, EcPlatformEnum.ECPLATFORM_XFS.getVal());
        // If filtering removes every SKU, no flow starts, but true is still returned, so the batch
        // is not retried.
        if (!skusOfAdd.isEmpty()) {
            Set<String> skuOfAddSet = new HashSet<>(16);
            // The set drops repeated SKUs: [S1,S1,S2] becomes {S1,S2}.
            skuOfAddSet.addAll(skusOfAdd);
            EcMessageUtil.startServiceFlow("SRM_XFS_GOODS_UPDATE", skuOfAddSet);
        }

        return true;
    }

}
