package kd.scm.mal.common.placeorder.service;

/**
 * DL平台下单服务
 */
public class DlPlaceOrderService implements PlaceOrderService {
}
