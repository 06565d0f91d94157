package info.magnolia.objectfactory.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the CMS host's mark of a component made once, on first use.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LazySingleton {
}
