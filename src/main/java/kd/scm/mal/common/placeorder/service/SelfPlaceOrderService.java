package kd.scm.mal.common.placeorder.service;

/**
 * 自营平台下单服务
 */
public class SelfPlaceOrderService implements PlaceOrderService {
}
