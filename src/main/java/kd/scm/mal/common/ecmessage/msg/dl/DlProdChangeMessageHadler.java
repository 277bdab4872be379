/*
 * Collects the sku values of DL product change messages, filters them through
 * filterUnsyncWhenEnableExternalSearch and starts the SRM_DL_GOODS_INIT_SUB service flow with what
 * remains. An empty collection sends the batch to addRetryTimes and returns false.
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

public class DlProdChangeMessageHadler extends AbstractMessageHandler {

	private static final Log logger = LogFactory.getLog(DlProdChangeMessageHadler.class);

	@Override
	public boolean doExcute(DynamicObject[] messageDyos) {
		// Only the text before the first underscore of the PROD_CHANGE value is passed as the
		// message type.
		List<String> modifySkuList = this.getKeyList(messageDyos, DlMsgTypeEnum.PROD_CHANGE.getVal().split("_")[0], "sku");
		logger.info("@@@DlProdChangeMessageHadler改变的SKU：" + modifySkuList);

		if(modifySkuList.isEmpty()){
			this.addRetryTimes(messageDyos,this.getClass().getName());
			return false;
		}else{
			modifySkuList = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(modifySkuList, EcPlatformEnum.ECPLATFORM_DL.getVal());
			// The filter may remove every SKU, and true is still returned in that case.
			if(!modifySkuList.isEmpty()) {
				Set<String> modifySkuSet = new HashSet<>(16);
				modifySkuSet.addAll(modifySkuList);
				EcMessageUtil.startServiceFlow("SRM_DL_GOODS_INIT_SUB", modifySkuSet);
			}
		}

		return true;
	}

}
