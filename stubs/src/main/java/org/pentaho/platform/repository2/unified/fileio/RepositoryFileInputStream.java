// Stand-in for the platform's repository file stream: reads a file of the registered repository.
package org.pentaho.platform.repository2.unified.fileio;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.InputStream;

import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.engine.core.system.PentahoSystem;

/**
 * Reads by file id from the PentahoSystem repository; a path the repository cannot resolve raises
 * FileNotFoundException before any stream opens.
 */
public class RepositoryFileInputStream extends FilterInputStream {

  public RepositoryFileInputStream( RepositoryFile file ) {
    super( open( file ) );
  }

  public RepositoryFileInputStream( String path ) throws FileNotFoundException {
    super( open( path ) );
  }

  private static InputStream open( String path ) throws FileNotFoundException {
    RepositoryFile file = PentahoSystem.get( IUnifiedRepository.class ).getFile( path );
    if ( file == null ) {
      throw new FileNotFoundException( "No repository file " + path );
    }
    return open( file );
  }

  private static InputStream open( RepositoryFile file ) {
    return PentahoSystem.get( IUnifiedRepository.class ).getDataForRead( file.getId() ).getInputStream();
  }
}
