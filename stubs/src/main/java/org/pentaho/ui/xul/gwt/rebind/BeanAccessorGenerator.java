// Stand-in for the XUL toolkit's GWT generators: writes the BeanAccessor subclass, one branch a
// public class with @Bindable methods (subclasses first), so that properties and handler methods
// are reached by name without reflection. It runs in the GWT compiler, not in the browser.
package org.pentaho.ui.xul.gwt.rebind;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.ext.Generator;
import com.google.gwt.core.ext.GeneratorContext;
import com.google.gwt.core.ext.TreeLogger;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JPrimitiveType;
import com.google.gwt.core.ext.typeinfo.JType;

import org.pentaho.ui.xul.stereotype.Bindable;

public class BeanAccessorGenerator extends Generator {

  private static final String PACKAGE = "org.pentaho.ui.xul.gwt";
  private static final String NAME = "BeanAccessorImpl";

  @Override
  public String generate(TreeLogger logger, GeneratorContext context, String typeName) {
    PrintWriter out = context.tryCreate(logger, PACKAGE, NAME);
    if (out == null) {
      return PACKAGE + "." + NAME;
    }
    List<JClassType> types = new ArrayList<JClassType>();
    for (JClassType type : context.getTypeOracle().getTypes()) {
      if (type.isClass() != null && type.isPublic() && (!type.isMemberType() || type.isStatic())
          && !bindables(type).isEmpty()) {
        types.add(type);
      }
    }
    types.sort(Comparator.comparingInt(BeanAccessorGenerator::depth).reversed());
    StringBuilder get = new StringBuilder();
    StringBuilder set = new StringBuilder();
    StringBuilder invoke = new StringBuilder();
    for (JClassType type : types) {
      String name = type.getErasedType().getQualifiedSourceName();
      String cast = "((" + name + ") bean)";
      get.append("    if (bean instanceof ").append(name).append(") {\n");
      set.append("    if (bean instanceof ").append(name).append(") {\n");
      invoke.append("    if (bean instanceof ").append(name).append(") {\n");
      for (JMethod method : bindables(type).values()) {
        String m = method.getName();
        int params = method.getParameters().length;
        if (params == 0 && method.getReturnType() != JPrimitiveType.VOID && (m.startsWith("get") || m.startsWith("is"))) {
          get.append("      if (\"").append(property(m)).append("\".equals(property)) return ").append(cast).append(".")
              .append(m).append("();\n");
        }
        if (params == 1 && m.startsWith("set")) {
          set.append("      if (\"").append(property(m)).append("\".equals(property)) { ").append(cast).append(".").append(m)
              .append("((").append(boxed(method.getParameters()[0].getType())).append(") value); return; }\n");
        }
        boolean strings = true;
        StringBuilder args = new StringBuilder();
        for (int i = 0; i < params; i++) {
          strings &= method.getParameters()[i].getType().getQualifiedSourceName().equals("java.lang.String");
          args.append(i > 0 ? ", " : "").append("args[").append(i).append("]");
        }
        if (strings) {
          invoke.append("      if (\"").append(m).append("\".equals(method) && args.length == ").append(params).append(") { ")
              .append(cast).append(".").append(m).append("(").append(args).append("); return true; }\n");
        }
      }
      get.append("    }\n");
      set.append("    }\n");
      invoke.append("    }\n");
    }
    out.println("package " + PACKAGE + ";");
    out.println("public class " + NAME + " extends BeanAccessor {");
    out.println("  public Object get(Object bean, String property) {");
    out.print(get);
    out.println("    throw new IllegalArgumentException(\"No property \" + property + \" on \" + bean);");
    out.println("  }");
    out.println("  public void set(Object bean, String property, Object value) {");
    out.print(set);
    out.println("    throw new IllegalArgumentException(\"No property \" + property + \" on \" + bean);");
    out.println("  }");
    out.println("  public boolean invoke(Object bean, String method, String[] args) {");
    out.print(invoke);
    out.println("    return false;");
    out.println("  }");
    out.println("}");
    context.commit(logger, out);
    return PACKAGE + "." + NAME;
  }

  /** The public instance methods marked @Bindable of the type and its superclasses, by signature. */
  private static Map<String, JMethod> bindables(JClassType type) {
    Map<String, JMethod> methods = new LinkedHashMap<String, JMethod>();
    for (JClassType c = type; c != null; c = c.getSuperclass()) {
      for (JMethod method : c.getMethods()) {
        String key = method.getName() + method.getParameters().length;
        if (method.isPublic() && !method.isStatic() && method.isAnnotationPresent(Bindable.class)
            && !methods.containsKey(key)) {
          methods.put(key, method);
        }
      }
    }
    return methods;
  }

  private static int depth(JClassType type) {
    int depth = 0;
    for (JClassType c = type; c != null; c = c.getSuperclass()) {
      depth++;
    }
    return depth;
  }

  private static String property(String method) {
    String name = method.substring(method.startsWith("is") ? 2 : 3);
    return name.substring(0, 1).toLowerCase() + name.substring(1);
  }

  private static String boxed(JType type) {
    JPrimitiveType primitive = type.isPrimitive();
    return primitive != null ? primitive.getQualifiedBoxedSourceName() : type.getErasedType().getQualifiedSourceName();
  }
}
