/*
 * Other sources, or numbers without the prefix, come back unchanged.
 */
package kd.scm.common.helper.apiconnector.api.parser;

import kd.scm.common.ecapi.enums.EcPlatformEnum;

/**
 * Working replacement for the class of this name in the product's common module: JD Pro has its
 * own API numbers, "SRM_JDPRO_..." for "SRM_JD_...".
 */
public class JdApiParser {

    public static String getJdApiNumber(String source, String number) {
        if (EcPlatformEnum.ECPLATFORM_JDPRO.getVal().equals(source)) {
            return number.replaceFirst("^SRM_JD_", "SRM_JDPRO_");
        }
        return number;
    }
}
