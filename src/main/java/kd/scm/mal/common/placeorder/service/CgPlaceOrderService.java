package kd.scm.mal.common.placeorder.service;

/**
 * CG平台下单服务
 */
public class CgPlaceOrderService implements PlaceOrderService {
}
