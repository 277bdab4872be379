/*
 * Starts the goods update flow for SKUs named in product-update messages. doExcute gathers the
 * SKUs with getKeyList and retries the batch with false when the list is empty. It then filters
 * them for the XFS platform and passes the survivors as a set to SRM_XFS_GOODS_UPDATE.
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
 * 商品信息更新
 */
public class XfsProdUpdateMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XfsProdUpdateMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        List<String> skusOfUpdate = getKeyList(messageDyos, XfsMsgTypeEnum.PROD_UPDATE.getVal(), "skuNo");
        logger.info("@@@XfsProdUpdateMessageHandler：" + skusOfUpdate);
        if (skusOfUpdate.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }

        skusOfUpdate =
            EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfUpdate, EcPlatformEnum.ECPLATFORM_XFS.getVal());
        // After filtering, an empty list skips the flow but still returns true, so there is no
        // retry.
        if (!skusOfUpdate.isEmpty()) {
            Set<String> skusOfUpdateSet = new HashSet<>(16);
            // The set removes duplicates: [S1,S1,S2] becomes {S1,S2}.
            skusOfUpdateSet.addAll(skusOfUpdate);
            EcMessageUtil.startServiceFlow("SRM_XFS_GOODS_UPDATE", skusOfUpdateSet);
        }

        return true;
    }

}
