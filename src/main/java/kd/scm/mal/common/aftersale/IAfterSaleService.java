package kd.scm.mal.common.aftersale;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.scm.common.ecapi.jd.dto.AfsServicebyCustomerPin;
import kd.scm.common.ecapi.jd.enums.AfterSaleServiceTypeEnum;
import kd.scm.common.ecapi.jd.enums.ComponentExportEnum;
import kd.scm.mal.common.aftersale.bean.AfterSaleValidateInfo;
import kd.scm.mal.common.aftersale.bean.AftersaleSubmitParam;
import kd.scm.mal.common.aftersale.bean.ServiceResult;
import kd.sdk.annotation.SdkDeprecated;

import net.sf.json.JSONObject;

/**
 * @Description: 售后服务相关的接口
 */
@SdkDeprecated
public interface IAfterSaleService {

    /**
     * 校验提交售后申请时订单分录是否符合平台条件
     * @param entryIDs 订单分录的数据ID
     * @return 校验信息
     */
    default AfterSaleValidateInfo aftersaleCheck(List<String> entryIDs) {
        // Every method except getAvailableNumberComp has a default, so a platform class only
        // overrides what it supports. The defaults return empty results, so an unsupported call
        // looks like "nothing found" rather than failing.
        return new AfterSaleValidateInfo();
    }

    /**
     * @Description: 提交申请单到电商平台
     *
     * @param dynamicObject 售后申请单
     * @return: 电商返回的信息
     **/
    default Object submitAfterSale(DynamicObject dynamicObject) {
        // Returns null, as do packageAfterSaleParam and the five-argument getCustomerExpectComp.
        // Callers must check for null there, unlike the methods that return empty collections.
        return null;
    }


    /**
     * @Description: 提交申请单到电商平台
     * @param afterSaleSubmitParam 提交申请单所需要的参数
     * @return: 电商返回的信息
     **/
    default <T extends AftersaleSubmitParam> Object submitAfterSale(T afterSaleSubmitParam) {
        return null;
    }

    /**
     * @Description: 取消售后申请
     *
     * @param ecOrderIds 平台订单号
     * @param serviceIDlist 服务申请单号
     **/
    default List<Long> cancelAfterSale(List<String> ecOrderIds, List<String> serviceIDlist) {
        return new ArrayList<>();
    }

    /**
     * @Description: 客户期望
     *
     * @param ecOrderId 平台订单
     * @param sku 平台商品
     **/
    default List<AfterSaleServiceTypeEnum> getCustomerExpectComp(String ecOrderId, String sku) {
        return new ArrayList<>();
    }

    /**
     * @Description: 客户期望
     * @param orderItemId 子订单
     * @param skuId 商品
     * @param orderId 订单id
     * @param cityId 城市
     * @param countyId 县
     * @return: java.util.List<kd.scm.common.ecapi.jd.enums.AfterSaleServiceTypeEnum>
     **/
    default List<AfterSaleServiceTypeEnum> getCustomerExpectComp(String orderItemId, String skuId, String orderId, String cityId, String countyId) {
        // Returns null, while the two-argument overload returns an empty list.
        return null;
    }

    default List<ComponentExportEnum> getComponentExport(String ecOrderId, String sku) {
        return new ArrayList<>();
    }

    /**
     * @Description: 包装售后申请参数
     **/
    default Object packageAfterSaleParam(DynamicObject returnReqDyn) {
        return null;
    }

    /**
     * @Description: 返回可售后的数量
     **/
    BigDecimal getAvailableNumberComp(String orderId, String skuId);


    /**
     * @Description: 查询售后申请是否可取消
     *
     * @param ecOrderId 平台订单号
     **/
    default Map<String, Boolean> canCancelAfterSale(String ecOrderId) {
        return new HashMap<>();
    }

    /**
     * @Description: 取消售后申请
     *
     * @param orderItemIdSkuIdMap key:子订单 value:商品
     * @param cancelType 取消类型
     **/
    default List<Long> cancelAfterSale(Map<String, String> orderItemIdSkuIdMap, String orderId, String cancelType, String sheetId) {
        return new ArrayList<>();
    }


    /**
     * @Description: 创建返回单
     *
     * @param submitResult 提交返回单时的返回结果
     * @param returnReqDyn 返回单申请
     **/
    default DynamicObject createAfServiceBill(Object submitResult, DynamicObject returnReqDyn) {
        // The default is a new DynamicObject with no entity type, not a saved bill.
        return new DynamicObject();
    }


    default Map<String, String> queryRepaireServiceTime(String ecOrderId, String ecSku, String ecPorderId, String cityId, String countyId){
        return new HashMap<>();
    }

    default <T extends AftersaleSubmitParam> ServiceResult queryAfterSrvSchedule(T aftersaleSubmitParam){
        return new ServiceResult();
    }

    default void updateAfterServiceSchedule(DynamicObject malreturnreqDyn){

    }


    default void updateAfterSaleTrack(AbstractFormDataModel model, String afservicebillid){

    }

    default BigDecimal getCanReturnQty(String ecOrderId, DynamicObject malOrderDyn, BigDecimal sumrecretqty, BigDecimal suminstockretqty){
        return BigDecimal.ZERO;
    }
    /**
     * @Description: 查询售后服务单详情
     **/
    default JSONObject getServiceDetailInfo(String afservicebillid, String appendInfoSteps){
        // Default is an empty JSONObject, so JDAfterSaleUpdater gets no detail data.
        return new JSONObject();
    }

    /**
     * @Description: 查询平台订单Id
     **/
    default String queryEcOrderId(String ecOrderPk, String ecSource){
        // JDAfterSaleUpdater treats this empty string as not found and falls back to the entry's
        // JD child order number.
        return "";
    }

    /**
     * @Description: 查询订单下的售后单
     * 新旧售后单模型适配，由平台实现类返回旧模型对象
     **/
    default List<AfsServicebyCustomerPin> queryAfsServicebyCustomerPins(String orderId){
        // With this empty default, JDAfterSaleUpdater's loop matches nothing and the model keeps
        // only the entry quantity.
        return new ArrayList<>();
    }
}
