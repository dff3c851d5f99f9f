// Stand-in for the platform's repository file: a file's name and path; its id is its repository path.
// Title, description and versioning are not kept: nothing reads them back.
package org.pentaho.platform.api.repository2.unified;

import java.io.Serializable;

public class RepositoryFile implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final String path;

  private RepositoryFile( Builder builder ) {
    this.name = builder.name;
    this.path = builder.path;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public Serializable getId() {
    return path;
  }

  public static class Builder {

    private final String name;
    private String path;

    public Builder( String name ) {
      this.name = name;
    }

    public Builder path( String path ) {
      this.path = path;
      return this;
    }

    public Builder title( String locale, String title ) {
      return this;
    }

    public Builder description( String locale, String description ) {
      return this;
    }

    public Builder versioned( boolean versioned ) {
      return this;
    }

    public RepositoryFile build() {
      return new RepositoryFile( this );
    }
  }
}
