package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform class of this name: the ids an operation did, and the messages of
 * those it failed.
 */
public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();

    private final List<String> messages = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return messages.isEmpty();
    }
}
