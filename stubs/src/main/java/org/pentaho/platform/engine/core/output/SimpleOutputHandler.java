// Stand-in for the platform's stream output handler: one content item over the given stream;
// the item's MIME type goes to the listener, when one is set.
package org.pentaho.platform.engine.core.output;

import java.io.OutputStream;

import org.pentaho.platform.api.engine.IMimeTypeListener;
import org.pentaho.platform.api.engine.IOutputHandler;
import org.pentaho.platform.api.repository.IContentItem;

public class SimpleOutputHandler implements IOutputHandler {

  private final OutputStream out;

  private IMimeTypeListener mimeTypeListener;

  /** allowFeedback is not used: the handler has a single output. */
  public SimpleOutputHandler( OutputStream out, boolean allowFeedback ) {
    this.out = out;
  }

  public void setMimeTypeListener( IMimeTypeListener listener ) {
    this.mimeTypeListener = listener;
  }

  @Override
  public IMimeTypeListener getMimeTypeListener() {
    return mimeTypeListener;
  }

  @Override
  public IContentItem getOutputContentItem( String outputName, String contentName, String instanceId,
      String mimeType ) {
    return new IContentItem() {
      @Override
      public OutputStream getOutputStream( String actionName ) {
        return out;
      }

      @Override
      public void setMimeType( String type ) {
        if ( mimeTypeListener != null ) {
          mimeTypeListener.setMimeType( type );
        }
      }
    };
  }
}
