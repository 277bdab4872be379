package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform interface of this name: writes through java.util.logging.
 */
public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void info(String msg, Object... args) {
        logger.log(Level.INFO, msg, args);
    }

    public void error(String msg) {
        logger.severe(msg);
    }
}
