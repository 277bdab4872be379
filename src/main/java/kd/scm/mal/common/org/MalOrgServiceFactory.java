/*
 * Chooses the IMalOrgService implementation the storefront uses: MalEasOrgService when the
 * org-type relation table holds all four required from/to type pairs, otherwise MalOrgService. The
 * check runs again on every getMalOrgService call, and each call returns a new instance.
 */
package kd.scm.mal.common.org;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.OrgTypeEnum;
import kd.scm.mal.common.org.impl.MalEasOrgService;
import kd.scm.mal.common.org.impl.MalOrgService;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 组织关系获取服务工厂类
 *
 */
@SdkDeprecated
public class MalOrgServiceFactory {
    private MalOrgServiceFactory() {
    }

    public static IMalOrgService getMalOrgService() {
        // 根据是否有委托关系使用不同实现
        if (MalOrgServiceFactory.hasDelegantRalation()) {
            return new MalEasOrgService();
        }
        return new MalOrgService();
    }

    /**
     * 是否有委托关系
     *
     * @return true - 有委托关系；false - 没有委托关系
     */
    public static boolean hasDelegantRalation() {
        // All four pairs must exist, and && stops at the first missing one; if
        // administrative-to-purchase exists but inventory-to-accounting does not, only two lookups
        // run and the result is false.
        return existOrgRelation(OrgTypeEnum.ADMINISTRATIVE.getVal(), OrgTypeEnum.PURCHASE.getVal())
            && existOrgRelation(OrgTypeEnum.INVENTORY.getVal(), OrgTypeEnum.ACCOUNTING.getVal())
            && existOrgRelation(OrgTypeEnum.PURCHASE.getVal(), OrgTypeEnum.ACCOUNTING.getVal())
            && existOrgRelation(OrgTypeEnum.INVENTORY.getVal(), OrgTypeEnum.PURCHASE.getVal());
    }

    private static boolean existOrgRelation(String fromOrgType, String toOrgType){
        QFilter toTypeFilter = new QFilter(TOTYPE, "=", toOrgType);
        QFilter fromTypeFilter = new QFilter(FROMTYPE, "=", fromOrgType);
        // Loads through the cache only the ids of relation rows matching both type filters; any
        // match, whether one row or many, counts as an existing relation.
        Map<Object, DynamicObject> typeMap = BusinessDataServiceHelper.loadFromCache(BOS_ORG_TYPERELATION, "id", new QFilter[] {toTypeFilter, fromTypeFilter});
        if(CollectionUtils.isEmpty(typeMap)){
            return false;
        }
        return true;
    }

    public static final String TOTYPE = "totype";
    public static final String FROMTYPE = "fromtype";
    public static final String BOS_ORG_TYPERELATION = "bos_org_typerelation";
}
