// Part of the host example: the content repository, kept as plain files under the solution's
// repository folder. A repository path is the file's path below that folder, beginning with '/';
// it is also the file's id. Paths that climb out of the folder name no file.
package org.pentaho.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.UnifiedRepositoryException;
import org.pentaho.platform.api.repository2.unified.data.simple.SimpleRepositoryFileData;
import org.pentaho.platform.util.web.MimeHelper;

class FileRepository implements IUnifiedRepository {

  private final Path root;

  FileRepository( File folder ) {
    this.root = folder.toPath().toAbsolutePath().normalize();
  }

  @Override
  public RepositoryFile getFile( String path ) {
    Path file = resolve( path );
    if ( file == null || !Files.exists( file ) ) {
      return null;
    }
    String name = file.equals( root ) ? "" : file.getFileName().toString();
    return new RepositoryFile.Builder( name ).path( "/" + root.relativize( file ).toString().replace( '\\', '/' ) )
        .build();
  }

  @Override
  public SimpleRepositoryFileData getDataForRead( Serializable fileId ) {
    Path file = resolve( (String) fileId );
    if ( file == null || !Files.isRegularFile( file ) ) {
      throw new UnifiedRepositoryException( "No repository file " + fileId, null );
    }
    try {
      return new SimpleRepositoryFileData( Files.newInputStream( file ), "UTF-8",
          MimeHelper.getMimeTypeFromFileName( file.getFileName().toString() ) );
    } catch ( IOException e ) {
      throw new UnifiedRepositoryException( "Cannot read " + fileId, e );
    }
  }

  /** Writes the file into the folder whose id is given; the folder must exist. */
  @Override
  public RepositoryFile createFile( Serializable parentFolderId, RepositoryFile file, SimpleRepositoryFileData data,
      String versionMessage ) {
    Path folder = resolve( (String) parentFolderId );
    if ( folder == null || !Files.isDirectory( folder ) ) {
      throw new UnifiedRepositoryException( "No repository folder " + parentFolderId, null );
    }
    String path = parentFolderId + "/" + file.getName();
    write( path, data );
    return getFile( path );
  }

  @Override
  public RepositoryFile updateFile( RepositoryFile file, SimpleRepositoryFileData data, String versionMessage ) {
    write( file.getPath(), data );
    return getFile( file.getPath() );
  }

  private void write( String path, SimpleRepositoryFileData data ) {
    Path file = resolve( path );
    if ( file == null ) {
      throw new UnifiedRepositoryException( "Not a repository path: " + path, null );
    }
    try ( InputStream in = data.getInputStream() ) {
      Files.copy( in, file, StandardCopyOption.REPLACE_EXISTING );
    } catch ( IOException e ) {
      throw new UnifiedRepositoryException( "Cannot write " + path, e );
    }
  }

  // the file of a repository path, or null when the path climbs out of the repository folder
  private Path resolve( String path ) {
    Path file = root.resolve( path.replaceFirst( "^/+", "" ) ).normalize();
    return file.startsWith( root ) ? file : null;
  }
}
