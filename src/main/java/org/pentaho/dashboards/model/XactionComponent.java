/*
 * Component whose appendContent adds an xaction type and an action-ref setting after the shared
 * parameters and broadcasts arrays.
 */
package org.pentaho.dashboards.model;

import java.io.Serializable;

public class XactionComponent extends AbstractComponent implements Serializable{

	private static final long serialVersionUID = -8149748023034198402L;
	
	private String actionRef;
	public String getActionRef() {
    	return actionRef;
    }
	public void setActionRef(String actionRef) {
    	this.actionRef = actionRef;
    }
	
	/**
	 * super runs first so that its trailing comma separates the arrays from type. actionRef goes
	 * between single quotes, and null prints as the text null. For example, /demo/run.xaction
	 * gives 'action-ref': '/demo/run.xaction'.
	 */
	public void appendContent(StringBuilder sb){
		super.appendContent(sb);
		sb.append("    type: 'xaction',\n")
		  .append("    settings : { \n")
		  .append("        'action-ref': '")
		  .append(actionRef).append("'\n")
		  .append("    }, \n");
	}
}
