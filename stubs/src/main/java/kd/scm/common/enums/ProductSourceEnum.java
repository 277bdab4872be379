/*
 * Codes are copied from EcPlatformEnum, so they match those constants.
 */
package kd.scm.common.enums;

import kd.scm.common.ecapi.enums.EcPlatformEnum;

/**
 * Working replacement for the enum of this name in the product's common module: a product's
 * source, with the codes of the matching e-commerce platforms.
 */
public enum ProductSourceEnum {
    PRODUCTSOURCE_SELF(EcPlatformEnum.ECPLATFORM_SELF.getVal()),
    PRODUCTSOURCE_JD(EcPlatformEnum.ECPLATFORM_JD.getVal());

    private final String val;

    ProductSourceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
