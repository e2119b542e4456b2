/* Stand-in for @RuntimePermissions (permissions.dispatcher): marks a class whose methods ask for permissions. No
   annotation processor runs; the dispatcher class is written by hand. */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
