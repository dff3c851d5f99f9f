/*
 * Dashboard component for a point-of-view selector that ties an option source to a renderer and
 * writes its client-side settings as script text. Setting the renderer also points the renderer
 * back at this Pov. appendContent needs both the provider and the renderer set, since it calls
 * each without a null check.
 */
package org.pentaho.dashboards.pov;

import java.io.Serializable;
import java.util.Set;

import org.pentaho.dashboards.model.AbstractComponent;

public class Pov extends AbstractComponent implements Serializable {
  private static final long serialVersionUID = 1703200175775767460L;
  
  public static String menuType = "menulist";
  private OptionProvider optionProvider;
  private PovRenderer renderer;
  
  /**
   * The broadcast keys. SelectPovRenderer uses one only when exactly one exists.
   */
  public Set<String>  getBroadcastNames(){
    return this.getBroadcasts().keySet();
  }
  
  public Set<String>  getParameterNames(){
    return this.getParameters().keySet();
  }
  
  public OptionProvider getOptionProvider() {
    return optionProvider;
  }
  public void setOptionProvider(OptionProvider optionProvider) {
    this.optionProvider = optionProvider;
  }
  
  public PovRenderer getRenderer() {
    return renderer;
  }

  public void setRenderer(PovRenderer renderer) {
    this.renderer = renderer;
    // Gives the renderer its back link so its getPov sees this component; a null renderer throws
    // NullPointerException here.
    renderer.setPov(this);
  }
  
  @Override
  public void appendContent(StringBuilder stringBuilder) {
    super.appendContent(stringBuilder);
    stringBuilder.append("    type: 'pov',\n")
    .append("    settings : { \n")
    .append("      showtitle : ").append(isShowTitle()).append(",\n")
    .append("      placementid : \"").append(this.getPlacementId()).append("\",\n")
    .append("      renderatcreate : ").append(isRenderAtCreate()).append(",\n")
    .append("    optionprovider : { \n");
    // The provider's JSON is written at indent 0 inside the optionprovider braces opened just
    // above, and the renderer's control follows the same way.
    this.optionProvider.buildOptions().appendTo(stringBuilder, 0);
    stringBuilder.append("},\n")
    .append("    control : {");
    this.renderer.getControl().appendTo(stringBuilder, 0);
    stringBuilder.append("}\n")
    .append("    }, \n");
  }
}
