package kd.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the platform annotation of this name: marks an SDK member as deprecated.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SdkDeprecated {
}
