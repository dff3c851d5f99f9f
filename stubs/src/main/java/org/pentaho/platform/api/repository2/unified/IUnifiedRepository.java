// Stand-in for the platform's content repository: files and folders addressed by absolute paths.
package org.pentaho.platform.api.repository2.unified;

import java.io.Serializable;

import org.pentaho.platform.api.repository2.unified.data.simple.SimpleRepositoryFileData;

public interface IUnifiedRepository {

  /** The file or folder at the absolute path, or null when there is none. */
  RepositoryFile getFile( String path );

  SimpleRepositoryFileData getDataForRead( Serializable fileId );

  RepositoryFile createFile( Serializable parentFolderId, RepositoryFile file, SimpleRepositoryFileData data,
      String versionMessage );

  RepositoryFile updateFile( RepositoryFile file, SimpleRepositoryFileData data, String versionMessage );
}
