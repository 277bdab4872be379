package kd.bos.form;

/**
 * Stand-in for the platform enum of this name.
 */
public enum MessageTypes {
    Default
}
