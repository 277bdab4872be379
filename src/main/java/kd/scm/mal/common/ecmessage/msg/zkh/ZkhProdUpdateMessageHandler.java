/*
 * Sends SKUs from product-update messages into the SRM_ZKH_GOODS_UPDATE flow, the same flow used
 * for added and shelf-status SKUs. A batch with no update-type skuId raises the retry count and
 * returns false. Otherwise the list is filtered by filterUnsyncWhenEnableExternalSearch, the flow
 * starts only if something remains, and true is returned either way.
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
 * 处理Zkh消息态商品变更的业务类
 */
public class ZkhProdUpdateMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(ZkhProdUpdateMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
       // 获取商品信息发生变化的商品
        List<String> skusOfUpdate = getKeyList(messageDyos, ZkhMsgTypeEnum.PROD_UPDATE.getVal(), "skuId");
        logger.info("@@@ZkhProdUpdateMessageHandler：" + skusOfUpdate);
        if (skusOfUpdate.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        // 过滤后仍有商品时, 发起商品更新的业务流程
        skusOfUpdate = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfUpdate, EcPlatformEnum.ECPLATFORM_ZKH.getVal());
        if (!skusOfUpdate.isEmpty()) {
            Set<String> skusOfUpdateSet = new HashSet<>(16);
            // Building the set removes repeated SKUs before the flow starts.
            skusOfUpdateSet.addAll(skusOfUpdate);
            //发起BOS业务流程，走商品更新流程
            EcMessageUtil.startServiceFlow("SRM_ZKH_GOODS_UPDATE", skusOfUpdateSet);
        }
        return true;
    }

}
