package kd.scm.mal.common.placeorder.service;

/**
 * XY平台下单服务
 */
public class XyPlaceOrderService implements PlaceOrderService {
}
