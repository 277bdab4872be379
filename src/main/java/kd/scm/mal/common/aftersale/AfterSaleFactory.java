/*
 * Keeps a static map from platform source to IAfterSaleService. A lookup for an unregistered
 * source returns a new DefaultAfterSaleService on each call; that service is never cached.
 */
package kd.scm.mal.common.aftersale;

import kd.scm.common.helper.apiconnector.api.util.ReadLockFreeMap;
import kd.scm.mal.common.aftersale.impl.DefaultAfterSaleService;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 售后服务实现工厂
 */
@SdkDeprecated
public class AfterSaleFactory {

    private static final ReadLockFreeMap<String, IAfterSaleService> SERVICECACHE = new ReadLockFreeMap<>();

    /**
     * 根据电商平台来源获取售后服务，未注册的来源使用默认服务
     */
    public static IAfterSaleService getAfterSaleServiceBySource(String source) {
        IAfterSaleService service = SERVICECACHE.get(source);
        return service == null ? new DefaultAfterSaleService() : service;
    }

    /**
     * 电商平台模块注册自己的售后服务
     */
    public static IAfterSaleService registerService(String source, IAfterSaleService afterSaleService) {
        // Registering the same source again replaces the earlier service; the passed service is
        // returned as is.
        SERVICECACHE.put(source, afterSaleService);
        return afterSaleService;
    }
}
