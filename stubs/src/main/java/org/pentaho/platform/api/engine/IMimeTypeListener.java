// Stand-in for the platform's MIME type listener: told the type of the response being written.
package org.pentaho.platform.api.engine;

public interface IMimeTypeListener {

  void setMimeType( String mimeType );
}
