package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform class of this name: returns the text itself with {0}, {1}, ...
 * replaced by the arguments.
 */
public class ResManager {

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        String text = description;
        for (int i = 0; args != null && i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
