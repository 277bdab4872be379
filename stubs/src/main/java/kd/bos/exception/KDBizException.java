package kd.bos.exception;

import kd.bos.dataentity.resource.ResManager;

/**
 * Stand-in for the platform class of this name: a business error with its message.
 */
public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(ResManager.loadKDString(errorCode.getMessage(), errorCode.getCode(), null, args));
    }
}
