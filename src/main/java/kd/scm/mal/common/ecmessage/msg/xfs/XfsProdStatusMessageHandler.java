/*
 * Starts the goods update flow for SKUs named in listing-status messages. doExcute gathers SKUs
 * with getKeyList and retries the batch with false when none are found. It then filters them for
 * the XFS platform and passes any that remain to SRM_XFS_GOODS_UPDATE, the same flow the add and
 * update handlers use.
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
 * 商品上下架状态更新
 */
public class XfsProdStatusMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XfsProdStatusMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        List<String> skusOfStatus = getKeyList(messageDyos, XfsMsgTypeEnum.PROD_STATUS.getVal(), "skuNo");
        logger.info("@@@XfsProdStatusMessageHandler上下架状态更新的SKU：" + skusOfStatus);
        if (skusOfStatus.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }

        skusOfStatus =
            EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfStatus, EcPlatformEnum.ECPLATFORM_XFS.getVal());
        // When filtering leaves nothing, no flow starts but true is returned, so the batch is not
        // retried.
        if (!skusOfStatus.isEmpty()) {
            Set<String> skusOfStatusSet = new HashSet<>(16);
            // Repeated SKUs are sent once: [S1,S1,S2] gives {S1,S2}.
            skusOfStatusSet.addAll(skusOfStatus);
            EcMessageUtil.startServiceFlow("SRM_XFS_GOODS_UPDATE", skusOfStatusSet);
        }

        return true;
    }

}
