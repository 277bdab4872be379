/*
 * Each call builds a new Date from the system clock.
 */
package kd.bos.servicehelper;

import java.util.Date;

/**
 * Stand-in for the platform class of this name: the time of this machine.
 */
public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
