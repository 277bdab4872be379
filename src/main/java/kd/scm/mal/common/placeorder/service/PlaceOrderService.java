package kd.scm.mal.common.placeorder.service;

/**
 * 下单服务，由各电商平台实现
 */
public interface PlaceOrderService {
}
