// Stand-in for the data-access engine's exporter: names the export formats.
package pt.webdetails.cda.exporter;

public class ExporterEngine {

  public enum OutputType {
    XML
  }
}
