/*
 * Provides static helpers shared by e-commerce message handlers: loading pbd_apimessage rows,
 * mapping SKUs and platform order numbers to mall goods, mall orders and purchase orders,
 * switching goods status, starting service flows and calling a JD paging API. Most methods filter
 * by platform type plus an "in" list and return loaded or queried rows. The shown product handlers
 * chain filterUnsyncWhenEnableExternalSearch into startServiceFlow for new SKUs, and call
 * changeGoodsState for state changes.
 */
package kd.scm.mal.common.ecmessage.msg.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.parser.SnApiParser;
import kd.scm.mal.common.util.MalProductUtil;

public class EcMessageUtil {

    private final static Log log = LogFactory.getLog(EcMessageUtil.class.getName());

    public static void updateSnOrderSubmitStatus(List<String> orderList) {

        // The set drops duplicate order ids. The loaded orders are then marked by setSubmitState
        // and persisted by the save.
        Set<String> orderIdSet = new HashSet<>(orderList);
        DynamicObject[] dyos = SnApiParser.getSnOrder(orderIdSet);
        SnApiParser.setSubmitState(dyos);
        SaveServiceHelper.save(dyos);
    }

    /**
     * 调用服务流程
     *
     * @param number
     *            服务流程编码
     * @param args
     *            输入参数
     * @return 服务流程返回结果
     */
    public static Object startServiceFlow(String number, Object... args) {
        // Each vararg becomes one element of the input list, so a Set passed by a handler arrives
        // as a single input. A call with no extra arguments gives an empty array, not null, so the
        // else branch runs only for an explicit null array.
        if (args != null) {
            List<Object> inputs = new ArrayList<>(1024);
            for (Object arg : args) {
                inputs.add(arg);
            }
            return ApiAccessor.invokeServiceFlow(number, inputs);
        } else {
            return ApiAccessor.invokeServiceFlow(number);
        }
    }

    /**
     * Function: 获取 pbd_apimessage DynamicObject数组
     */
    public static DynamicObject[] getMsgDyoCol(List<Long> msgIds) {

        String selectFields = "systype,msgid,msgtype,status,result,retrytimes";
        QFilter filter = new QFilter("id", "in", msgIds);
        return BusinessDataServiceHelper.load("pbd_apimessage", selectFields, new QFilter[]{filter});
    }

    /**
     * Function: 根据电商类型和SKU获取商品主键
     */
    public static List<Object> getEcProdIdListBySku(String ecType, List<String> skuList) {

        // A null or empty SKU list short-circuits to a new empty list instead of issuing an "in"
        // query with no values.
        if(null != skuList && !skuList.isEmpty()){
            QFilter filter = new QFilter("source", "=", ecType).and(new QFilter("number", "in", skuList));
            return QueryServiceHelper.queryPrimaryKeys("pbd_mallgoods", new QFilter[]{filter}, "", 1000);
        }
        return new ArrayList<>();
    }

    /**
     * Function: 获取 pbd_mallgoods_status DynamicObject
     */
    private static DynamicObject[] getProdStatusDyo(String ecType, Set<String> skus){

        // Both filters go through the mallgoods reference, so status rows are matched by their
        // goods' number and source platform.
        QFilter skuFilter = new QFilter("mallgoods.number", "in", skus);
        QFilter sourceFilter = new QFilter("mallgoods.source", "=", ecType);
        return BusinessDataServiceHelper.load("pbd_mallgoods_status", "id,mallgoods.id,mallgoods.number,ecstatus,mallstatus,saleable", new QFilter[]{skuFilter, sourceFilter});
    }

    /**
     * Function: 根据修改商品和电商类型，更新并保存商品状态
     */
    public static void changeGoodsState(String ecType, Map<String, String> modifySkuMap){

        DynamicObject[] dyos = getProdStatusDyo(ecType, modifySkuMap.keySet());
        for(DynamicObject dyo : dyos) {
            String number = dyo.getString("mallgoods.number");
            // Only the value "1" switches ecstatus and saleable on; any other value, for example
            // "0" or "2", switches both off. Every loaded number is a key of the map, because the
            // query filtered on those keys.
            if(modifySkuMap.get(number).equals("1")) {
                dyo.set("ecstatus", "1");
                dyo.set("saleable", "1");
            } else {
                dyo.set("ecstatus", "0");
                dyo.set("saleable", "0");
            }
        }

        // The rows are saved through the "save" operation, with both options passed as string
        // values.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));
        option.setVariableValue("isStrict", String.valueOf(false));
        OperationServiceHelper.executeOperate("save", "pbd_mallgoods_status", dyos, option);
    }

    /**
     * Function: 根据pageNum 获取商品池中修改的skus
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSkuListByPoolPageNum(String pageNum, int pageNo) {
        Map<String,Object> params = new HashMap<>(2);
        params.put("pageNum",pageNum);
        params.put("pageNo",pageNo);
        try{
            // Any exception from the API call is replaced by a KDBizException with a fixed
            // message, so the original cause is not carried along.
            return (List<String>) ApiAccessor.invoke("SRM_JD_GOODS_getSkuByPage",params);
        } catch(Exception e){
            throw new KDBizException("EcMessageUtil.getSkuListByPoolPageNum Failed!");
        }
    }

    /**
     * Function: 使用电商订单号<jdorderid>获取采购单DyoCol
     */
    public static DynamicObject[] getPurOrderByEcOrder(String ecType, Collection<String> orderNumbers) {

        QFilter noFilter = new QFilter("jdorderid", "in", orderNumbers);
        QFilter typeFilter = new QFilter("platform", "=",ecType);
        // Works in two steps: find mall order ids by platform order number and platform, then load
        // purchase orders whose entries name those mall orders as source bill.
        DynamicObjectCollection malOrderCol = QueryServiceHelper.query("mal_order", "id", new QFilter[]{noFilter, typeFilter});
        if(null != malOrderCol && malOrderCol.size() > 0) {

            List<String> malOrderIds = new ArrayList<>(malOrderCol.size());
            malOrderCol.forEach(dyo -> malOrderIds.add(dyo.getString("id")));
            String selectProperties = "id,billno,creator,org,businesstype,materialentry.srcbillid,materialentry.srcentryid,materialentry.entryrcvorg," +
                    "materialentry.qty,materialentry.jdorder,materialentry.poentryid,materialentry.pobillid,materialentry.unit,materialentry.basicunit" +
                    ",materialentry.purtype,materialentry.entryrcvorg,materialentry.entryrcvorg.id,materialentry.entryrcvorg.number";

            // Rows come back newest bill date first.
            return BusinessDataServiceHelper.load("pur_order", selectProperties, new QFilter[]{new QFilter("materialentry.srcbillid", "in",malOrderIds)}, "billdate desc");
        }
        // Returns null rather than an empty array when no mall order matches, so callers must
        // check for null.
        return null;

    }

    /***
     * 从电商订单号转换成采购明细id
     */
    public static Set<String> getPurEntryIdsByEcOrderNo(Set<String> orderItemNoSet, String ecOrderEntityKey, String selectors, String filterKey) {
        // Chains three queries. The first finds ids in the given order entity by filterKey, so
        // selectors must include "id". The second finds mall order entries on those orders whose
        // erplogstatus is neither ALLRECIPT nor ALLINSTOCK. The third finds purchase order entries
        // whose srcentryid points at those entries.
        QFilter idFilter = new QFilter(filterKey, "in", orderItemNoSet);
        DynamicObjectCollection col = QueryServiceHelper.query(ecOrderEntityKey, selectors, new QFilter[]{idFilter});
        List<Long> ecOrderIds = new ArrayList<>(col.size());
        col.forEach(dyo -> ecOrderIds.add(dyo.getLong("id")));
        QFilter entryIdFilter = new QFilter("entryentity.order", "in", ecOrderIds).and("entryentity.erplogstatus", "not in",
                Arrays.asList(new String[]{LogisticsStatusEnum.ALLRECIPT.getVal(), LogisticsStatusEnum.ALLINSTOCK.getVal()}));

        DynamicObjectCollection malCol = QueryServiceHelper.query("mal_order", "entryentity.id", new QFilter[]{entryIdFilter});
        List<String> srcEntryIds = MalProductUtil.getListByProperty(malCol, "entryentity.id");
        QFilter srcEntryIdFilter = new QFilter("materialentry.srcentryid", "in", srcEntryIds);
        DynamicObjectCollection purCol = QueryServiceHelper.query("pur_order", "materialentry.id", new QFilter[]{srcEntryIdFilter});
        Set<String> result = new HashSet<>(purCol.size());
        purCol.forEach(dyo -> result.add(dyo.getString("materialentry.id")));
        return result;
    }

    /***
     * 根据电商订单号获取 Map<电商订单号, 电商订单DYO>
     */
    public static Map<String, DynamicObject> getOrderDyoMap(List<String> pOrderList) {

        // Unlike getPurOrderByEcOrder, there is no platform filter here. If two mall orders share
        // a jdorderid, the one loaded later replaces the earlier in the map.
        Map<String, DynamicObject> result = new HashMap<>(pOrderList.size());
        String selectFields = "sumtaxamount,entryentity.order,entryentity.goods,jdorderstatus,orderstatus,id,entryentity.id,platform,jdorderid";
        QFilter jdOrderFilter = new QFilter("jdorderid", "in", pOrderList);
        DynamicObject[] dyos = BusinessDataServiceHelper.load("mal_order", selectFields,
                new QFilter[] {jdOrderFilter});
        for (DynamicObject dyo : dyos) {
            result.put(dyo.getString("jdorderid"), dyo);
        }
        return result;
    }

    /**
     * 启用external_search时，过滤掉未在pbd_mallgoods登记的商品
     *
     * @param skus
     *            商品集合
     * @param platform
     *            平台类型
     */
    public static List<String> filterUnsyncWhenEnableExternalSearch(List<String> skus, String platform) {
        // Reads the cached pmm_ecadmit record for this platform with openstatus "2", excluding the
        // self-operated platform.
        DynamicObject ecAdminDyn = BusinessDataServiceHelper.loadSingleFromCache("pmm_ecadmit", new QFilter[] {
                new QFilter("platform", "=", platform).and("openstatus", "=", "2").and("platform", "!=", EcPlatformEnum.ECPLATFORM_SELF.getVal()) });
        // When the record exists and external_search is set, the list shrinks to SKUs registered
        // in pbd_mallgoods for this platform; otherwise the same list object is returned
        // unchanged. For example, input [A, B, C] with only A and C registered yields A and C, in
        // the order the query returns them.
        if (ecAdminDyn != null && ecAdminDyn.getBoolean("external_search")) { 
        	//启用了外部电商选品
            log.info("启用了外部电商选品");
            List<String> res = new ArrayList<>(skus.size());
            // try-with-resources closes the DataSet after iteration, even if reading a row throws.
            try (
                DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pbd_mallgoods", "number",
                        new QFilter[] { new QFilter("number", "in", skus).and("source", "=", platform) }, null)) {
                    for (Row row : dataSet) {
                        res.add(row.getString("number"));
                    }
                }
            log.info("过滤未同步商品后：" + res);
            return res;
        } else {
            return skus;
        }
    }

}
