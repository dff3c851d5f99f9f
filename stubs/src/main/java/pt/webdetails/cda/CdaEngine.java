// Stand-in for the data-access engine: runs a data access of the settings and gives its export.
package pt.webdetails.cda;

import pt.webdetails.cda.dataaccess.SimpleDataAccess;
import pt.webdetails.cda.exporter.ExportedQueryResult;
import pt.webdetails.cda.query.QueryOptions;
import pt.webdetails.cda.settings.CdaSettings;

public class CdaEngine {

  private static CdaEngine instance;

  public static boolean isInitialized() {
    return instance != null;
  }

  public static synchronized void init(PentahoCdaEnvironment environment) {
    // This stub ignores the environment argument, unlike the real engine, which keeps it for
    // CdaEngine.getEnvironment().
    instance = new CdaEngine();
  }

  public static CdaEngine getInstance() {
    return instance;
  }

  public ExportedQueryResult doExportQuery(CdaSettings settings, QueryOptions options) throws Exception {
    SimpleDataAccess dataAccess = settings.getDataAccess(options.getDataAccessId());
    if (dataAccess == null) {
      throw new IllegalArgumentException("No data access " + options.getDataAccessId());
    }
    return dataAccess.doQuery(settings, options.getParameters());
  }
}
