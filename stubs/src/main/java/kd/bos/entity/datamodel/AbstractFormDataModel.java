package kd.bos.entity.datamodel;

/**
 * Stand-in for the platform class of this name: only named in a signature.
 */
public abstract class AbstractFormDataModel {
}
