/* Stand-in for @OnPermissionDenied (permissions.dispatcher): marks the method called when these permissions are denied. No annotation processor runs; the dispatcher class is
   written by hand. */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    String[] value();
}
