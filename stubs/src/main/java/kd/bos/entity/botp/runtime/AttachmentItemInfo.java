package kd.bos.entity.botp.runtime;

/**
 * Stand-in for the platform class of this name: one attachment carried over by a conversion.
 */
public class AttachmentItemInfo {
}
