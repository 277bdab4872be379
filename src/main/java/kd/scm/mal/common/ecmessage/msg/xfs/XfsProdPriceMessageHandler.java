/*
 * Starts the price update flow for SKUs named in product-price messages. doExcute reads the SKUs
 * with getKeyList and retries the batch with false when the list is empty. It then filters them
 * for the XFS platform and passes the remaining SKUs as a set to SRM_XFS_PRICE_UPDATE.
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
 * 商品价格更新
 */
public class XfsProdPriceMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XfsProdPriceMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        List<String> skusOfPrice = getKeyList(messageDyos, XfsMsgTypeEnum.PROD_PRICE.getVal(), "skuNo");
        logger.info("@@@XfsProdPriceMessageHandler价格更新的SKU：" + skusOfPrice);
        if (skusOfPrice.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }

        skusOfPrice =
            EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfPrice, EcPlatformEnum.ECPLATFORM_XFS.getVal());
        // An empty result after filtering skips the flow yet still returns true, so nothing is
        // retried.
        if (!skusOfPrice.isEmpty()) {
            Set<String> skusOfPriceSet = new HashSet<>(16);
            // Duplicate SKUs collapse here: [S1,S1,S2] is sent as {S1,S2}.
            skusOfPriceSet.addAll(skusOfPrice);
            EcMessageUtil.startServiceFlow("SRM_XFS_PRICE_UPDATE", skusOfPriceSet);
        }

        return true;
    }

}
