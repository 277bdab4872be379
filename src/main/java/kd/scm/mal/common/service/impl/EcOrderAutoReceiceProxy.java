/*
 * Wraps an EcOrderAutoReceiveService and forwards to it only when purchase orders are present.
 */
package kd.scm.mal.common.service.impl;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.common.service.EcOrderAutoReceiveService;

/**
 * 自动收货代理：未查到采购订单时不处理
 */
public class EcOrderAutoReceiceProxy {

    private final EcOrderAutoReceiveService service;

    public EcOrderAutoReceiceProxy(EcOrderAutoReceiveService service) {
        this.service = service;
    }

    public void autoReceive(DynamicObject[] purOrders, Set<String> completeIds) {
        // Null or empty arrays return early, so the wrapped service never sees them; completeIds
        // is passed through unchecked.
        if (purOrders == null || purOrders.length == 0) {
            return;
        }
        service.autoReceive(purOrders, completeIds);
    }
}
