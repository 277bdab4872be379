/*
 * getVal returns the code given to each constant.
 */
package kd.scm.common.ecapi.enums;

/**
 * Working replacement for the enum of this name in the product's common module: the e-commerce
 * platforms and their text codes.
 */
public enum EcPlatformEnum {
    ECPLATFORM_SELF("1"),
    ECPLATFORM_JD("2"),
    ECPLATFORM_SUNING("3"),
    ECPLATFORM_XY("4"),
    ECPLATFORM_CG("5"),
    ECPLATFORM_DL("6"),
    ECPLATFORM_JDPRO("7"),
    ECPLATFORM_XFS("8"),
    ECPLATFORM_ZKH("9");

    private final String val;

    EcPlatformEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
