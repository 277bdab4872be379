/*
 * A mutable bean that holds one platform after-sale service as the system sees it: its
 * identifiers, quantity, current step number, name and time, cancel flag, refund amount and pickup
 * contact details. It also holds a list of further models for related services. JDAfterSaleUpdater
 * fills one instance per return request. The first matching platform service fills the top-level
 * fields, and every match is appended to relatedAfs. Fields start as null, or 0 for cancel, until
 * a setter runs.
 */
package kd.scm.mal.common.aftersale;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.sdk.annotation.SdkDeprecated;

/**
 * @Descsion 售后单更新模型
 */
@SdkDeprecated
public class AftersaleUpdateModel {
    /**
     * Set by the updater from its source value, so it records which platform service supplied the
     * data.
     */
    private String platform;
    /**
     * 外部售后单ID
     */
    private String afsServiceId;

    /**
     * 外部子订单ID
     */
    private String porderId;

    /**
     * 外部主订单ID
     */
    private String orderId;
    /**
     * 商品ID
     */
    private String skuId;
    /**
     * 数量
     */
    private BigDecimal num;
    /**
     * 当前售后单状态编号
     */
    private String afsservicestepnum;

    /**
     * 当前售后单状态名称
     */
    private String afsServiceStep;

    /**
     * 当前状态时间
     */
    private Date afsservicestepdate;
    /**
     * 当前售后单是否可取消
     */
    private int cancel;

    /**
     * 售后单应退款金额
     */
    private BigDecimal returnAmount;

    /**
     * 取件联系人
     */
    private String returnContact;

    /**
     * 取件电话
     */
    private String returnPhone;

    /**
     * 取件地址
     */
    private String returnAddress;

    /**
     * 关联的售后单
     */
    private List<AftersaleUpdateModel> relatedAfs = new ArrayList<>();


    /**
     * Returns the live list rather than a copy; the updater appends to it directly through this
     * getter.
     */
    public List<AftersaleUpdateModel> getRelatedAfs() {
        return relatedAfs;
    }

    /**
     * Replacing the list with null would make later getRelatedAfs().add calls in the updater
     * throw.
     */
    public void setRelatedAfs(List<AftersaleUpdateModel> relatedAfs) {
        this.relatedAfs = relatedAfs;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPorderId() {
        return porderId;
    }

    public void setPorderId(String porderId) {
        this.porderId = porderId;
    }

    /**
     * For the top-level model this is the first return-request entry's qty; for additional related
     * models the updater sets BigDecimal.ONE.
     */
    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public String getAfsServiceId() {
        return afsServiceId;
    }

    public void setAfsServiceId(String afsServiceId) {
        this.afsServiceId = afsServiceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getAfsservicestepnum() {
        return afsservicestepnum;
    }

    public void setAfsservicestepnum(String afsservicestepnum) {
        this.afsservicestepnum = afsservicestepnum;
    }

    public String getAfsServiceStep() {
        return afsServiceStep;
    }

    public void setAfsServiceStep(String afsServiceStep) {
        this.afsServiceStep = afsServiceStep;
    }

    public Date getAfsservicestepdate() {
        return afsservicestepdate;
    }

    public void setAfsservicestepdate(Date afsservicestepdate) {
        this.afsservicestepdate = afsservicestepdate;
    }

    /**
     * An int copied straight from the platform record's cancel value; this class gives the number
     * no meaning of its own.
     */
    public int getCancel() {
        return cancel;
    }

    public void setCancel(int cancel) {
        this.cancel = cancel;
    }

    public BigDecimal getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(BigDecimal returnAmount) {
        this.returnAmount = returnAmount;
    }

    public String getReturnContact() {
        return returnContact;
    }

    public void setReturnContact(String returnContact) {
        this.returnContact = returnContact;
    }

    public String getReturnPhone() {
        return returnPhone;
    }

    public void setReturnPhone(String returnPhone) {
        this.returnPhone = returnPhone;
    }

    public String getReturnAddress() {
        return returnAddress;
    }

    public void setReturnAddress(String returnAddress) {
        this.returnAddress = returnAddress;
    }

    @Override
    public String toString() {
        // Prints only the state, amount and pickup fields. Platform, ids, sku, num and relatedAfs
        // are left out, so related models are never recursed into. Null fields print as the text
        // null, and the date uses Date.toString.
        return "AftersaleUpdateModel{" +
                "afsservicestepnum='" + afsservicestepnum + '\'' +
                ", afsServiceStep='" + afsServiceStep + '\'' +
                ", afsservicestepdate='" + afsservicestepdate + '\'' +
                ", cancel=" + cancel +
                ", returnAmount=" + returnAmount +
                ", returnContact='" + returnContact + '\'' +
                ", returnPhone='" + returnPhone + '\'' +
                ", returnAddress='" + returnAddress + '\'' +
                '}';
    }
}
