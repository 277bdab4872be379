/*
 * Plain data holder whose accessors store and return values unchanged; cancel is a primitive int,
 * so it reads 0 when never set, while the other fields read null.
 */
package kd.scm.common.ecapi.jd.dto;

import java.math.BigDecimal;

/**
 * Working replacement for the class of this name in the product's common module: one JD
 * after-sale record of an order, with the refund amount and return address that AfterSaleUtil
 * fills from the service detail.
 */
public class AfsServicebyCustomerPin {

    private Long afsServiceId;

    private Integer afsServiceStep;

    private String afsServiceStepName;

    private String afsApplyTime;

    private Long wareId;

    private Long orderId;

    private Long porderId;

    private int cancel;

    private BigDecimal returnAmount;

    private String returnAddress;

    private String returnContact;

    private String returnPhone;

    public Long getAfsServiceId() {
        return afsServiceId;
    }

    public void setAfsServiceId(Long afsServiceId) {
        this.afsServiceId = afsServiceId;
    }

    public Integer getAfsServiceStep() {
        return afsServiceStep;
    }

    public void setAfsServiceStep(Integer afsServiceStep) {
        this.afsServiceStep = afsServiceStep;
    }

    public String getAfsServiceStepName() {
        return afsServiceStepName;
    }

    public void setAfsServiceStepName(String afsServiceStepName) {
        this.afsServiceStepName = afsServiceStepName;
    }

    public String getAfsApplyTime() {
        return afsApplyTime;
    }

    public void setAfsApplyTime(String afsApplyTime) {
        this.afsApplyTime = afsApplyTime;
    }

    public Long getWareId() {
        return wareId;
    }

    public void setWareId(Long wareId) {
        this.wareId = wareId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Long getPorderId() {
        return porderId;
    }

    public void setPorderId(Long porderId) {
        this.porderId = porderId;
    }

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

    public String getReturnAddress() {
        return returnAddress;
    }

    public void setReturnAddress(String returnAddress) {
        this.returnAddress = returnAddress;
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
}
