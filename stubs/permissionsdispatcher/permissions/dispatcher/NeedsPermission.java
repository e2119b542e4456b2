/* Stand-in for @NeedsPermission (permissions.dispatcher): marks the method that needs these permissions. No annotation processor runs; the dispatcher class is
   written by hand. */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
