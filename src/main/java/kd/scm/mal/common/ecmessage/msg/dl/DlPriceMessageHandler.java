/*
 * Collects sku values from price messages and drops the ones that EcMessageUtil filters out for
 * the DL platform when external search is enabled. It then starts the SRM_DL_PRICE_UPDATE flow
 * with the remaining SKUs as a set.
 */
package kd.scm.mal.common.ecmessage.msg.dl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.DlMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

/**
 * 商品变价
 */
public class DlPriceMessageHandler extends AbstractMessageHandler {

	private static final Log logger = LogFactory.getLog(DlPriceMessageHandler.class);

	@Override
	public boolean doExcute(DynamicObject[] messageDyos) {
		// 消息类型取PRICE编码下划线前的部分
		List<String> priceSkuList = this.getKeyList(messageDyos, DlMsgTypeEnum.PRICE.getVal().split("_")[0], "sku");
		logger.info("@@@DlPriceMessageHandler变价的SKU：" + priceSkuList);

		// Empty when no message's msgtype equals the part of PRICE's code before the first
		// underscore (the whole code if it has none), or when no such message carries a non-blank
		// sku.
		if(priceSkuList.isEmpty()){
			this.addRetryTimes(messageDyos,this.getClass().getName());
			return false;
		}
		// Filtering can empty the list; then no flow starts, but the batch still counts as handled
		// and its retry counts stay unchanged.
		priceSkuList = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(priceSkuList, EcPlatformEnum.ECPLATFORM_DL.getVal());
		if(!priceSkuList.isEmpty()) {
			// The set removes duplicate SKUs before the flow starts.
			Set<String> priceSkuSet = new HashSet<>(priceSkuList);
			EcMessageUtil.startServiceFlow("SRM_DL_PRICE_UPDATE", priceSkuSet);
		}
		return true;
	}

}
