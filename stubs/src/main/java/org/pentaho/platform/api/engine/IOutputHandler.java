// Stand-in for the platform's output handler: gives a content generator the place to write to.
package org.pentaho.platform.api.engine;

import org.pentaho.platform.api.repository.IContentItem;

public interface IOutputHandler {

  IContentItem getOutputContentItem( String outputName, String contentName, String instanceId, String mimeType );

  /** May be null. */
  IMimeTypeListener getMimeTypeListener();
}
