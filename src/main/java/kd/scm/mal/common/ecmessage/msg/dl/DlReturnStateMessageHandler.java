package kd.scm.mal.common.ecmessage.msg.dl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.mal.common.ecmessage.enums.DlMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.util.MalBizFowUtil;

/**
 * 售后单状态变更：按售后服务单号查出退货申请，更新服务进度
 */
public class DlReturnStateMessageHandler extends AbstractMessageHandler {

	private static final Log logger = LogFactory.getLog(DlReturnStateMessageHandler.class);

	private final String msgType;

	public DlReturnStateMessageHandler() {
		this(DlMsgTypeEnum.RETURN_STATE.getVal());
	}

	/**
	 * 其他平台的售后状态消息按同样方式处理，只是消息类型不同
	 */
	protected DlReturnStateMessageHandler(String msgType) {
		this.msgType = msgType;
	}

	@Override
	public boolean doExcute(DynamicObject[] messageDyos) {
		// 获取售后服务单号及其状态
		Map<String, String> serviceIdStatusMap = getKeyMap(messageDyos, msgType, "serviceId", "state");
		logger.info("@@@" + getClass().getSimpleName() + "处理售后状态：" + serviceIdStatusMap);
		if (serviceIdStatusMap.isEmpty()) {
			addRetryTimes(messageDyos, this.getClass().getName());
			return false;
		}
		QFilter filter = new QFilter("aftersaleentry.afservicebill.number", "in", serviceIdStatusMap.keySet());
		List<Object> returnReqIds = QueryServiceHelper.queryPrimaryKeys("mal_returnreq", new QFilter[]{filter}, null, messageDyos.length);
		OperationServiceHelper.executeOperate("updatesrvschedule", "mal_returnreq", returnReqIds.toArray(), MalBizFowUtil.createDefaultOpiton());
		return true;
	}

}
