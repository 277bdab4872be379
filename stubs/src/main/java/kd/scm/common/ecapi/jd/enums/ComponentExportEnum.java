package kd.scm.common.ecapi.jd.enums;

/**
 * Working replacement for the enum of this name in the product's common module: only named in
 * signatures.
 */
public enum ComponentExportEnum {
}
