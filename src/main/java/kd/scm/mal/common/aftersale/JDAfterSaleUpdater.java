/*
 * Builds an AftersaleUpdateModel for a return request from JD after-sale data. convertModel uses
 * only the request's first entry: it resolves the platform order id, lists that order's services
 * and keeps those whose wareId equals the entry's goods number. Each kept service goes to
 * initAftersaleUpdateModel, which fetches its detail for refund and pickup info. While the model
 * still has no service id, the model itself is filled; once it has one, later matches become new
 * models with quantity 1. The service implementation comes from getJdService based on the source.
 */
package kd.scm.mal.common.aftersale;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.jd.dto.AfsServicebyCustomerPin;
import kd.scm.common.util.AfterSaleUtil;
import kd.scm.common.util.ExceptionUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @Descsion 京东售后单更新
 */
public class JDAfterSaleUpdater extends AbstractAfterSaleUpdater {

    private static final Log log = LogFactory.getLog(JDAfterSaleUpdater.class);

    public JDAfterSaleUpdater(DynamicObject returnReqDyn, Object serviceResult) {
        super(returnReqDyn, serviceResult);
    }

    public JDAfterSaleUpdater(DynamicObject returnReqDyn, Object serviceResult, String source) {
        super(returnReqDyn, serviceResult, source);
    }

    @Override
    public AftersaleUpdateModel convertModel(Object result) {
        IAfterSaleService afterSaleService = getJdService(getSource());
        AftersaleUpdateModel aftersaleUpdateModel = new AftersaleUpdateModel();
        DynamicObject returnReqDyn = getMalreturnreqDyn();
        String ecPlatform = returnReqDyn.getString("ecsource");
        DynamicObjectCollection returnReqDynEntries = returnReqDyn.getDynamicObjectCollection("entryentity");
        // With no entries, the returned model has every field unset and an empty relatedAfs.
        if (returnReqDynEntries.isEmpty()) {
            return aftersaleUpdateModel;
        }
        String ecPorderPk = returnReqDynEntries.get(0).getString("ecorder.id");
        BigDecimal returnQty = returnReqDynEntries.get(0).getBigDecimal("qty");
        aftersaleUpdateModel.setNum(returnQty);
        // 查询平台订单Id，查不到时取京东子订单号
        String orderId = afterSaleService.queryEcOrderId(ecPorderPk, ecPlatform);
        // When the lookup yields nothing, the entry's jdchildorderid is used as the order id
        // instead.
        if(StringUtils.isEmpty(orderId)){
            orderId = returnReqDynEntries.get(0).getString("jdchildorderid");
        }
        // 查询订单下的售后单
        List<AfsServicebyCustomerPin> afsServicebyCustomerPins = afterSaleService.queryAfsServicebyCustomerPins(orderId);
        StringBuilder logStr = new StringBuilder();
        for (AfsServicebyCustomerPin afs : afsServicebyCustomerPins) {
            // 只处理与退货商品相同的售后单
            if (!StringUtils.equals(String.valueOf(afs.getWareId()), returnReqDynEntries.get(0).getString("goods.number"))) {
                continue;
            }
            // A date that fails to parse is caught per service, so the loop continues. Because
            // parsing happens before setAfsServiceId, a failed first match leaves the id empty,
            // and the next match then fills the top-level model.
            try {
                initAftersaleUpdateModel(aftersaleUpdateModel, afs);
            } catch (ParseException e) {
                logStr.append("initAftersaleUpdateModel").append(":")
                        .append(ExceptionUtil.getStackTrace(e))
                        .append(System.lineSeparator());
            }
        }
        // The collected stack traces are written in one log call, which runs even when nothing
        // failed.
        log.error(logStr.toString());
        return aftersaleUpdateModel;
    }

    /**
     * 将平台售后单信息写入更新模型
     */
    private void initAftersaleUpdateModel(AftersaleUpdateModel aftersaleUpdateModel, AfsServicebyCustomerPin afs) throws ParseException {
        IAfterSaleService afterSaleService = getJdService(getSource());
        AftersaleUpdateModel model = new AftersaleUpdateModel();
        // 如果AfsServiceId不为空，说明已经关联上具体的售后了，需要将当前信息写入到relatedAfs中
        if (StringUtils.isEmpty(aftersaleUpdateModel.getAfsServiceId())) {
            model = aftersaleUpdateModel;
        } else {
            model.setNum(BigDecimal.ONE);
        }
        // A new formatter per call keeps SimpleDateFormat instances unshared. Apply times not in
        // this exact pattern throw ParseException to convertModel.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        model.setAfsservicestepdate(df.parse(afs.getAfsApplyTime()));
        model.setPlatform(getSource());
        model.setAfsServiceId(String.valueOf(afs.getAfsServiceId()));
        model.setAfsServiceStep(afs.getAfsServiceStepName());
        model.setAfsservicestepnum(String.valueOf(afs.getAfsServiceStep()));
        model.setSkuId(String.valueOf(afs.getWareId()));
        model.setPorderId(String.valueOf(afs.getPorderId()));
        model.setOrderId(String.valueOf(afs.getOrderId()));
        model.setCancel(afs.getCancel());
        JSONArray appendInfoSteps = JSONArray.fromObject("[1,2,3,4,5]");
        // The step list is sent as its JSON array text.
        JSONObject compatibleServiceDetailJo =
                afterSaleService.getServiceDetailInfo(String.valueOf(afs.getAfsServiceId()), appendInfoSteps.toString());
        // These helpers copy the refund amount and address data from the detail JSON onto afs,
        // which is why the model reads them from afs afterwards.
        AfterSaleUtil.setReturnAmount(compatibleServiceDetailJo,afs);
        AfterSaleUtil.setReturnAddressInfo(compatibleServiceDetailJo,afs);
        model.setReturnAmount(afs.getReturnAmount());
        model.setReturnAddress(afs.getReturnAddress());
        model.setReturnContact(afs.getReturnContact());
        model.setReturnPhone(afs.getReturnPhone());
        aftersaleUpdateModel.getRelatedAfs().add(model);
    }

    private IAfterSaleService getJdService(String source) {
        // Any source other than the JDPRO value, including null, falls back to the standard JD
        // service.
        return EcPlatformEnum.ECPLATFORM_JDPRO.getVal().equals(source) ?
                AfterSaleFactory.getAfterSaleServiceBySource(EcPlatformEnum.ECPLATFORM_JDPRO.getVal()) :
                AfterSaleFactory.getAfterSaleServiceBySource(EcPlatformEnum.ECPLATFORM_JD.getVal());
    }
}
