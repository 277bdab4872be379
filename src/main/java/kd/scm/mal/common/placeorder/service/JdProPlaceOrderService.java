package kd.scm.mal.common.placeorder.service;

/**
 * JD Pro平台下单服务
 */
public class JdProPlaceOrderService implements PlaceOrderService {
}
