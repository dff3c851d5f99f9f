/*
 * Named overlay object that holds a filter list. create starts it with a null name and an empty
 * filters array; getFilters reads that array and setFilters replaces it whole.
 */
package org.pentaho.dashboards.filter.model;

import java.io.Serializable;

public class FilterSet extends NamedItem implements Serializable{

  private static final long serialVersionUID = 7229091870590227310L; 

  public static final native FilterSet create()/*-{
    return {name : null, filters : []};
  }-*/;
  
  protected FilterSet(){ }
  
  public final native FilterList getFilters()/*-{
    return this.filters;
  }-*/;
  
  public final native void setFilters(FilterList list)/*-{
    this.filters = list;
  }-*/;
  
}
