package kd.scm.mal.common.aftersale.bean;

/**
 * 提交售后申请的参数，由各平台扩展
 */
public class AftersaleSubmitParam {
}
