package kd.scm.mal.common.placeorder.service;

/**
 * Suning平台下单服务
 */
public class SnPlaceOrderService implements PlaceOrderService {
}
