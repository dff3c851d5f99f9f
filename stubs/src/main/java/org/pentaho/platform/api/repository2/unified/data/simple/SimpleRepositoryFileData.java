// Stand-in for the platform's file data: the bytes of a repository file (encoding and MIME type are not kept).
package org.pentaho.platform.api.repository2.unified.data.simple;

import java.io.InputStream;

public class SimpleRepositoryFileData {

  private final InputStream inputStream;

  public SimpleRepositoryFileData( InputStream inputStream, String encoding, String mimeType ) {
    this.inputStream = inputStream;
  }

  public InputStream getInputStream() {
    return inputStream;
  }
}
