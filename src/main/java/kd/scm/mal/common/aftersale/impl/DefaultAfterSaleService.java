/*
 * Decides whether selected mall order entry lines may open an after-sale request, and works out
 * how much of each line can still be returned. It also builds an after-sale service bill and looks
 * up channel order numbers. aftersaleCheck drives the flow: it runs the beforeAfteraleCheck hook,
 * flags lines on confirmed statements, loads rows through queryMalOrder, and maps each line to its
 * channel order through getEcOrderIdMap and getEcOrderId. It then reads returned quantities from
 * the purchase service and keeps only lines whose getCanReturnQty result is positive.
 * getCanReturnQty hands JD channels to the per-source service from AfterSaleFactory, while this
 * class's getAvailableNumberComp answers zero.
 */
package kd.scm.mal.common.aftersale.impl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.mal.common.aftersale.AfterSaleFactory;
import kd.scm.mal.common.aftersale.IAfterSaleService;
import kd.scm.mal.common.aftersale.bean.AfterSaleValidateInfo;
import kd.scm.mal.common.util.MalPlaceOrderUtils;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class DefaultAfterSaleService implements IAfterSaleService {

	private static final Log log = LogFactory.getLog(DefaultAfterSaleService.class.getName());

	@Override
	public AfterSaleValidateInfo aftersaleCheck(List<String> entryIDs) {
		// 执行不同电商渠道售后前，的校验
		AfterSaleValidateInfo afterSaleValidateInfo = new AfterSaleValidateInfo();
		// A null or empty list returns an empty result with no errors and no entries, and the hook
		// is never called.
		if (null == entryIDs || entryIDs.size() < 1) {
			return afterSaleValidateInfo;
		}
		// Extension point that runs before any query; it does nothing here and subclasses can
		// override it.
		beforeAfteraleCheck(entryIDs);
		List<Long> malOrderEntryIds = new ArrayList<Long>(entryIDs.size());
		// Each id must parse as a long, otherwise NumberFormatException is thrown before any query
		// runs.
		entryIDs.forEach(id -> malOrderEntryIds.add(Long.valueOf(id)));
		// 查询是否已经对账，已对账的不允许进行售后申请
		String selectFields = "malorderentryid,ecorderid,platform";
		// Each matching statement row with checkstatus C adds one error but does not stop the
		// check. The later rules still run, so a result can carry these errors together with
		// accepted entry ids.
		QFilter filter = new QFilter("malorderentryid", "in", malOrderEntryIds).and("checkstatus", "=", "C");
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "mal_statement_data",
				selectFields, filter.toArray(), null)) {
			for (Row row : dataSet) {
				// Channel orders get a message naming the channel order number, and self-platform
				// lines get a generic message.
				if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(row.getString("platform"))) {
					String msg = ResManager.loadKDString("电商子订单“{0}”已确认对账，请先反确认对账单。",
							"DefaultAfterSaleService_7", "scm-mal-common", row.getString("ecorderid"));
					afterSaleValidateInfo.addErrorInfo(msg);
				} else {
					String msg = ResManager.loadKDString("该订单行已确认对账，请先反确认对账单。", "DefaultAfterSaleService_8",
							"scm-mal-common");
					afterSaleValidateInfo.addErrorInfo(msg);
				}
			}
		}
		ArrayList<String> idlist = new ArrayList<>();
		Set<String> ecOrderIdSet = new HashSet<>();
		// One row comes back per matching entry, with header fields repeated, so the header id and
		// platform appear on every row.
		DynamicObjectCollection malOrderDyns = queryMalOrder(entryIDs);
		Set<String> erpbillnumberSet = new HashSet<>();
		Map<String, String> entryIdEcOrderIdMap = getEcOrderIdMap(malOrderDyns);
		Set<Long> malOrderIdSet = new HashSet<>();
		// When no mall order rows match, only the reconciliation errors, if any, are returned.
		if (malOrderDyns.size() > 0) {
			DynamicObject bill = malOrderDyns.get(0);
			String source = bill.getString("platform");
			// 创建售后申请时，采购订单已收货数量和已入库拒收数量要加回来。
			// 所以先知道每个订单行的这两个值。
			// 从采购订单上取数据
			Map<String, Map<String, BigDecimal>> srcEntryIdRetMap = (Map<String, Map<String, BigDecimal>>) DispatchServiceHelper.invokeBizService(
					"scm", "pur",
					"IPurOrderService", "getDataForReceiptAndReturn",
					new Object[]{new HashSet<>(entryIDs)});
			// The map is keyed by entry id, and each inner map holds sumrecretqty and
			// suminstockretqty for that purchase order line.
			log.info("aftersaleCheck.srcEntryIdRetMap:" + srcEntryIdRetMap);
			for (DynamicObject malOrderDyn : malOrderDyns) {
				malOrderIdSet.add(malOrderDyn.getLong("id"));
				String entryid = malOrderDyn.getString("entryentity.id");
				erpbillnumberSet.add(malOrderDyn.getString("entryentity.erpbillnumber"));
				String ecOrderId = getEcOrderId(entryIdEcOrderIdMap, malOrderDyn, entryid);
				// 获取已收货数量和已入库拒收数量，若无该行数据，则为0；
				Map<String, BigDecimal> entryMap = srcEntryIdRetMap.get(malOrderDyn.getString("entryentity.id"));
				BigDecimal sumrecretqty = BigDecimal.ZERO;
				BigDecimal suminstockretqty = BigDecimal.ZERO;
				// A line missing from the map keeps zero for both values. A present line may still
				// yield null values, which getCanReturnQty handles with its nonNull checks.
				if (entryMap != null) {
					sumrecretqty = entryMap.get("sumrecretqty");
					suminstockretqty = entryMap.get("suminstockretqty");
				}
				BigDecimal canreturnqty = getCanReturnQty(ecOrderId, malOrderDyn, sumrecretqty, suminstockretqty);
				// Only lines with a positive quantity are kept, and only their channel order ids
				// count toward the single-channel-order rule below.
				if (canreturnqty.compareTo(BigDecimal.ZERO) > 0) {
					idlist.add(entryid);
					if (!StringUtils.isBlank(ecOrderId)) {
						ecOrderIdSet.add(ecOrderId);
					}
				}
			}

			// This set covers every loaded row, including lines with zero returnable quantity, so
			// mixed purchase orders fail even when only one line is returnable.
			if (erpbillnumberSet.size() > 1) {
				afterSaleValidateInfo.addErrorInfo(
						ResManager.loadKDString("请选择相同采购订单号的分录发起售后申请。", "DefaultAfterSaleService_0", "scm-mal-common"));
				return afterSaleValidateInfo;
			}
			// The checks return at the first failure in this order: purchase order number,
			// returnable lines, mall order, logistics status, channel order.
			if (idlist.isEmpty()) {
				afterSaleValidateInfo.addErrorInfo(ResManager.loadKDString(
						"选中的行未收货、未入库、可售后数量为0或已经发起过售后，不允许申请售后。", "DefaultAfterSaleService_6", "scm-mal-common"));
				return afterSaleValidateInfo;
			}
			if (malOrderIdSet.size() > 1) {
				afterSaleValidateInfo.addErrorInfo(ResManager.loadKDString("请选择相同商城订单的分录发起售后申请。",
						"DefaultAfterSaleService_2", "scm-mal-common"));
				return afterSaleValidateInfo;
			}

			String logstatus = bill.getString("entryentity.erplogstatus");
			// Only the first row's entry status is tested, and it must be partial or full receipt,
			// or partial or full in-stock.
			if(!LogisticsStatusEnum.PARTRECIPT.getVal().equalsIgnoreCase(logstatus) &&
					!LogisticsStatusEnum.ALLRECIPT.getVal().equalsIgnoreCase(logstatus)
					&& !LogisticsStatusEnum.PARTINSTOCK.getVal().equalsIgnoreCase(logstatus)
					&& !LogisticsStatusEnum.ALLINSTOCK.getVal().equalsIgnoreCase(logstatus)) {
				afterSaleValidateInfo
						.addErrorInfo(ResManager.loadKDString("订单未收货不能申请售后。", "DefaultAfterSaleService_3", "scm-mal-common"));
				return afterSaleValidateInfo;
			}
			// Sources other than self need exactly one distinct non-blank channel order among the
			// kept lines.
			if (!ProductSourceEnum.PRODUCTSOURCE_SELF.getVal().equals(source)) {
				if (ecOrderIdSet.size() == 0) {
					afterSaleValidateInfo.addErrorInfo(
							ResManager.loadKDString("电商订单号不存在，不能申请售后。", "DefaultAfterSaleService_4", "scm-mal-common"));
					return afterSaleValidateInfo;
				}
				if (ecOrderIdSet.size() > 1) {
					afterSaleValidateInfo.addErrorInfo(
							ResManager.loadKDString("电商订单只能选择相同子订单的分录发起售后。", "DefaultAfterSaleService_5", "scm-mal-common"));
					return afterSaleValidateInfo;
				}
			}
			// On success the mall order id is recorded with the kept entry ids, still as strings.
			afterSaleValidateInfo.addMalOrderIdEntryIds(bill.getString("id"), idlist);
		}
		return afterSaleValidateInfo;
	}

	/**
	 * The map value wins. For the JD source an empty value falls back to the number of the entry's
	 * JD order.
	 */
	private String getEcOrderId(Map<String, String> entryIdEcOrderIdMap, DynamicObject malOrderDyn, String entryid) {
		String source = malOrderDyn.getString("platform");
		String ecOrderId = entryIdEcOrderIdMap.get(entryid);
		if (ProductSourceEnum.PRODUCTSOURCE_JD.getVal().equals(source)) {
			// 未取到电商订单号时，取分录上京东订单的编码
			if (StringUtils.isEmpty(ecOrderId)) {
				ecOrderId = malOrderDyn.getString("entryentity.jdorder.number");
			}
		}
		return ecOrderId;
	}

	/**
	 * Starts from the larger of received and in-stock quantity, subtracts quantity already
	 * requested for return, and adds back the returned quantity for whichever side was larger. The
	 * add-back is skipped when nothing was requested yet but the returned quantity is positive,
	 * and also when it is null. Example: received 10, in-stock 6, requested 3, received-returned 2
	 * gives 10 - 3 + 2 = 9. With requested 0 the result is 10.
	 */
	@Override
	public BigDecimal getCanReturnQty(String ecOrderId, DynamicObject malOrderDyn, BigDecimal sumrecretqty,
			BigDecimal suminstockretqty) {
		String source = malOrderDyn.getString("platform");
		// The factory lookup runs for every source, but its service is used only in the JD branch.
		IAfterSaleService afterSaleService = AfterSaleFactory.getAfterSaleServiceBySource(source);
		BigDecimal max = malOrderDyn.getBigDecimal("entryentity.sumreceiptqty")
				.max(malOrderDyn.getBigDecimal("entryentity.suminstockqty"));
		String sku = malOrderDyn.getString("entryentity.goods.number");
		BigDecimal canreturnqty;
		BigDecimal sumreceiptqty = malOrderDyn.getBigDecimal("entryentity.sumreceiptqty");
		BigDecimal suminstockqty = malOrderDyn.getBigDecimal("entryentity.suminstockqty");
		// 记录最大值取的是已收货数量还是已入库数量
		Boolean isSumreceiptqty = Boolean.FALSE;
		// Ties go to the in-stock branch, so received 5 and in-stock 5 adds back suminstockretqty.
		if (sumreceiptqty.compareTo(suminstockqty) > 0) {
			isSumreceiptqty = Boolean.TRUE;
		}
		// For JD and JD pro, the channel answer replaces the local arithmetic entirely.
		if (isFromJd(source)) {
			// 京东渠道的可售后数量由渠道接口返回
			canreturnqty = afterSaleService.getAvailableNumberComp(ecOrderId, sku);
		} else {
			if (isSumreceiptqty) {
				// 已收货数量大于已入库数量，按收货退货数量加回
				if (Objects.nonNull(sumrecretqty)) {
					BigDecimal sumreturnreqqty = malOrderDyn.getBigDecimal("entryentity.sumreturnreqqty");
					if (sumreturnreqqty.compareTo(BigDecimal.ZERO) == 0 && sumrecretqty.compareTo(BigDecimal.ZERO) > 0) {
						canreturnqty = max.subtract(sumreturnreqqty);
					} else {
						canreturnqty = max.subtract(sumreturnreqqty).add(sumrecretqty);
					}
				} else {
					canreturnqty = max.subtract(malOrderDyn.getBigDecimal("entryentity.sumreturnreqqty"));
				}
			} else {
				if (Objects.nonNull(suminstockretqty)) {
					BigDecimal sumreturnreqqty = malOrderDyn.getBigDecimal("entryentity.sumreturnreqqty");
					if (sumreturnreqqty.compareTo(BigDecimal.ZERO) == 0
							&& suminstockretqty.compareTo(BigDecimal.ZERO) > 0) {
						canreturnqty = max.subtract(sumreturnreqqty);
					} else {
						canreturnqty = max.subtract(sumreturnreqqty).add(suminstockretqty);
					}
				} else {
					canreturnqty = max.subtract(malOrderDyn.getBigDecimal("entryentity.sumreturnreqqty"));
				}
			}
		}
		return canreturnqty;
	}

	private boolean isFromJd(String source) {
		return EcPlatformEnum.ECPLATFORM_JD.getVal().equals(source)
				|| EcPlatformEnum.ECPLATFORM_JDPRO.getVal().equals(source);
	}

	/**
	 * 售后校验前的扩展点，默认不做处理
	 */
	public void beforeAfteraleCheck(List<String> entryIDs) {
	}

	/**
	 * Returns purchase order entries whose source entry id is in the given string list. Each
	 * result row is one entry joined with header fields, and nothing in this class calls it.
	 */
	public DynamicObject[] queryPurOrder(List<String> entryIDs) {
		String selectSb = "id,billno,cfmstatus,billstatus,logstatus,org,srctype,"
				+ "materialentry.pobillid,materialentry.poentryid,materialentry.srcbillid,materialentry.id,materialentry.qty,"
				+ "materialentry.sumreceiveqty,materialentry.sumoutstockqty,materialentry.sumreceiptqty,"
				+ "materialentry.suminstockqty,materialentry.vmistockqty,materialentry.srcentryid";
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("pur_order", selectSb,
				new QFilter[]{new QFilter("materialentry.srcentryid", "in", entryIDs)});

		return dynamicObjects.toArray(new DynamicObject[0]);
	}

	/**
	 * 获取电商渠道的可售后数量，默认返回0
	 *
	 * @param orderId 电商订单号
	 */
	@Override
	public BigDecimal getAvailableNumberComp(String orderId, String sku) {
		return BigDecimal.ZERO;
	}

	/**
	 * Uses the first row's ecsource as the entity to query for all rows. An empty ecsource or an
	 * empty collection gives an empty map. Results are matched by comparing the primary key as a
	 * string against each queried row, pairing every entry with every row. pbd_jdorder has its
	 * number field aliased as orderid so both branches read the same key.
	 */
	public Map<String, String> getEcOrderIdMap(DynamicObjectCollection malOrderEntrys) {
		Map<String, String> resMap = new HashMap<>();
		// 查询订单
		List<Long> ecOrderPks = new ArrayList<>();
		if (malOrderEntrys.size() > 0) {
			String ecSource = malOrderEntrys.get(0).getString("ecsource");
			malOrderEntrys.forEach(dynamicObject -> ecOrderPks.add(dynamicObject.getLong("entryentity.order")));
			QFilter ecIdFilter = new QFilter("id", "in", ecOrderPks);
			if (StringUtils.isNotEmpty(ecSource)) {
				DynamicObjectCollection ecOrderDynCol;
				if ("pbd_jdorder".equals(ecSource)) {
					ecOrderDynCol = QueryServiceHelper.query(ecSource, "id,number orderid ", new QFilter[]{ecIdFilter});
				} else {
					ecOrderDynCol = QueryServiceHelper.query(ecSource, "id,orderid", new QFilter[]{ecIdFilter});
				}
				malOrderEntrys.forEach(malOrderEntry -> {
					String ecOrderPk = malOrderEntry.getString("entryentity.order");
					ecOrderDynCol.forEach(ecOrderDyn -> {
						if (ecOrderPk.equals(ecOrderDyn.getString("id"))) {
							resMap.put(malOrderEntry.getString("entryentity.id"), ecOrderDyn.getString("orderid"));
						}
					});
				});
			}
		}
		return resMap;
	}

	/**
	 * Ids are converted to longs because the entry id filter compares numbers. The selected fields
	 * are exactly those read by aftersaleCheck, getEcOrderIdMap, getEcOrderId and getCanReturnQty.
	 */
	public DynamicObjectCollection queryMalOrder(List<String> entryIDs) {
		List<Long> malOrderEntryIds = new ArrayList<Long>(entryIDs.size());
		entryIDs.forEach(id -> malOrderEntryIds.add(Long.valueOf(id)));
		QFilter entryidFilter = new QFilter("entryentity.id", "in", malOrderEntryIds);
		return QueryServiceHelper.query("mal_order",
				"id,platform," + "cfmstatus,entryentity.order," + "entryentity.id," + "entryentity.erplogstatus,"
						+ "entryentity.goods.number," + "entryentity.sumreceiptqty," + "entryentity.suminstockqty,"
						+ "entryentity.sumreturnreqqty,entryentity.jdorder.number,ecsource,entryentity.erpbillnumber",
				new QFilter[]{entryidFilter});
	}

	/**
	 * Builds an unsaved service bill with one detail line copied from the first return request
	 * entry. submitResult is not read here.
	 */
	@Override
	public DynamicObject createAfServiceBill(Object submitResult, DynamicObject returnReqDyn) {
		// 售后服务单
		DynamicObject afServiceBillDyn = BusinessDataServiceHelper.newDynamicObject("pbd_eafservicebill");
		// 申请日期
		afServiceBillDyn.set("applydate", TimeServiceHelper.now());
		DynamicObject returnReqEntryDyn = returnReqDyn.getDynamicObjectCollection("entryentity").get(0);
		// 售后类型
		afServiceBillDyn.set("returntype", returnReqEntryDyn.getString("returntype"));
		// 取货方式
		afServiceBillDyn.set("pickwaretype", returnReqEntryDyn.getString("pickwaretype"));
		// 电商渠道
		afServiceBillDyn.set("source", returnReqDyn.getString("platform"));

		// 明细
		DynamicObjectCollection entryentity = afServiceBillDyn.getDynamicObjectCollection("entryentity");
		DynamicObject entry = new DynamicObject(entryentity.getDynamicObjectType());
		// sku
		entry.set("sku", returnReqEntryDyn.getString("goods.number"));
		// 商品
		entry.set("goods_id", returnReqEntryDyn.getString("goods.id"));
		// 售后数量
		entry.set("returnqty", returnReqEntryDyn.getBigDecimal("qty"));
		entryentity.add(entry);
		return afServiceBillDyn;
	}

	@Override
	public String queryEcOrderId(String ecOrderPk, String ecSource) {
		if (StringUtils.isNotEmpty(ecOrderPk) && StringUtils.isNotEmpty(ecSource)) {
			DynamicObject ecOrderDyn = null;
			if ("pbd_jdorder".equals(ecSource)) {
				// 京东订单以编码作为订单号
				ecOrderDyn = QueryServiceHelper.queryOne(ecSource, "number orderid,jdorderid porderid",
						new QFilter[]{new QFilter("id", "=", Long.valueOf(ecOrderPk))});
			} else {
				ecOrderDyn = QueryServiceHelper.queryOne(ecSource, "orderid,porderid",
						new QFilter[]{new QFilter("id", "=", Long.valueOf(ecOrderPk))});
			}
			return ecOrderDyn == null ? "" : ecOrderDyn.getString("orderid");
		} else {
			return "";
		}
	}

	/**
	 * Takes the service bill number from the first after-sale entry, or an empty string when there
	 * is none.
	 */
	String getAfsId(DynamicObject malreturnreqDyn) {
		DynamicObjectCollection aftersaleEntryCol = malreturnreqDyn.getDynamicObjectCollection("aftersaleentry");
		if (!aftersaleEntryCol.isEmpty()) {
			return aftersaleEntryCol.get(0).getString("afservicebill.number");
		}
		return "";
	}

	/**
	 * Formats the current local time as year-month-day hours:minutes:seconds with a new formatter
	 * on each call.
	 */
	public String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Reads the channel order key from the first request entry, which must exist. Returns that
	 * order's porderid, or an empty string when the key is empty or no order is found.
	 */
	public String getOrderId(DynamicObject malReturnReqDyn) {
		DynamicObjectCollection entryentityCol = malReturnReqDyn.getDynamicObjectCollection("entryentity");
		String platform = malReturnReqDyn.getString("platform");
		DynamicObject returnEntry = entryentityCol.get(0);
		String ecPorderPk = returnEntry.getString("ecorder.id");
		DynamicObject orderDyn = null;
		if (StringUtils.isNotEmpty(ecPorderPk)) {
			// 根据订单主键和电商平台获取订单信息
			orderDyn = MalPlaceOrderUtils.getOrderDyn(ecPorderPk, platform);
		}
		return orderDyn == null ? "" : orderDyn.getString("porderid");
	}

	/**
	 * Reports an empty source here.
	 */
	protected String getSource() {
		return "";
	}
}
