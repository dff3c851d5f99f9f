// Stand-in for the platform's content item: one output of a content generator.
package org.pentaho.platform.api.repository;

import java.io.OutputStream;

public interface IContentItem {

  OutputStream getOutputStream( String actionName );

  void setMimeType( String mimeType );
}
