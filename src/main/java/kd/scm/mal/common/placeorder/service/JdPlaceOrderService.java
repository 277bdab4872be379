package kd.scm.mal.common.placeorder.service;

/**
 * JD平台下单服务
 */
public class JdPlaceOrderService implements PlaceOrderService {
}
