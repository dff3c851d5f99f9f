// Stand-in for the platform's object factory class: the code only reflects on the class itself.
package org.pentaho.platform.engine.core.system.objfac;

public class AggregateObjectFactory {
}
