/*
 * Keeps variables in a map that nothing reads back.
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform class of this name: the named variables handed to an operation.
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public void removeVariable(String name) {
        variables.remove(name);
    }
}
