package kd.scm.mal.common.service;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 电商订单妥投后自动生成收货单的服务
 */
public interface EcOrderAutoReceiveService {

    /**
     * 按采购订单中分录ID在completeIds内的分录生成收货单
     */
    void autoReceive(DynamicObject[] purOrders, Set<String> completeIds);
}
