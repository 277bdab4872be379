/*
 * Starts the SRM_ZKH_PRICE_UPDATE flow for SKUs whose price-change messages appear in the batch.
 * The skuId of each price-type message is collected. If there is no such SKU, the retry count is
 * raised and false is returned, whereas SKUs that are all removed by
 * filterUnsyncWhenEnableExternalSearch give true without starting the flow.
 */
package kd.scm.mal.common.ecmessage.msg.zkh;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.ZkhMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

/**
 * 处理Zkh消息态商品价格变化的业务类
 */
public class ZkhProdPriceMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(ZkhProdPriceMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        // 获取价格变化的商品
        List<String> skusOfPrice = getKeyList(messageDyos, ZkhMsgTypeEnum.PROD_PRICE.getVal(), "skuId");
        logger.info("@@@ZkhProdPriceMessageHandler价格更新的SKU：" + skusOfPrice);
        if (skusOfPrice.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        // 过滤后仍有商品时, 发起价格更新的业务流程
        skusOfPrice = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfPrice, EcPlatformEnum.ECPLATFORM_ZKH.getVal());
        if (!skusOfPrice.isEmpty()) {
            Set<String> skusOfPriceSet = new HashSet<>(16);
            // Copying into a set means a SKU reported in several messages reaches the flow only
            // once.
            skusOfPriceSet.addAll(skusOfPrice);
            EcMessageUtil.startServiceFlow("SRM_ZKH_PRICE_UPDATE", skusOfPriceSet);
        }
        return true;
    }

}
