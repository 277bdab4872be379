package kd.bos.form;

/**
 * Stand-in for the platform interface of this name: the form view a caller hands in.
 */
public interface IFormView {

    void showMessage(String msg);

    void showMessage(String msg, String errorMsg, MessageTypes messageType);
}
