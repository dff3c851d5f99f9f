// Stand-in for the XUL toolkit's Bindable: marks the methods that bindings and XUL events call.
package org.pentaho.ui.xul.stereotype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Bindable {
}
