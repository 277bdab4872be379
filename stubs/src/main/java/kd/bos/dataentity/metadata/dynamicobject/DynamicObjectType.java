package kd.bos.dataentity.metadata.dynamicobject;

/**
 * Stand-in for the platform class of this name: only the entity (or entry) name, as the
 * in-memory store keeps no schema.
 */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
