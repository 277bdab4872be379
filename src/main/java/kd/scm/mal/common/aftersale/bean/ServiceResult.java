package kd.scm.mal.common.aftersale.bean;

/**
 * 售后服务查询结果，由各平台扩展
 */
public class ServiceResult {
}
