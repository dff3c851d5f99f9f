// Stand-in for the platform's repository file: a file's name, path, title and description.
// Its id is its repository path.
package org.pentaho.platform.api.repository2.unified;

import java.io.Serializable;

public class RepositoryFile implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final String path;
  private final String title;
  private final String description;
  private final boolean versioned;

  private RepositoryFile( Builder builder ) {
    this.name = builder.name;
    this.path = builder.path;
    this.title = builder.title;
    this.description = builder.description;
    this.versioned = builder.versioned;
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
    private String title;
    private String description;
    private boolean versioned;

    public Builder( String name ) {
      this.name = name;
    }

    public Builder path( String path ) {
      this.path = path;
      return this;
    }

    /** One title, whatever the locale. */
    public Builder title( String locale, String title ) {
      this.title = title;
      return this;
    }

    public Builder description( String locale, String description ) {
      this.description = description;
      return this;
    }

    public Builder versioned( boolean versioned ) {
      this.versioned = versioned;
      return this;
    }

    public RepositoryFile build() {
      return new RepositoryFile( this );
    }
  }
}
