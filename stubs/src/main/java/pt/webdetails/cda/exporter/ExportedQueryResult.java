// Stand-in for the data-access engine's export of a query result (XML).
package pt.webdetails.cda.exporter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

/**
 * Holds the column names, type names and rows as given, without copying them; select builds a new
 * result from column indexes, and writeOut renders everything as one dom4j XML document.
 */
public class ExportedQueryResult {

  private final String[] names;
  private final String[] types;
  private final List<Object[]> rows;

  public ExportedQueryResult(String[] names, String[] types, List<Object[]> rows) {
    this.names = names;
    this.types = types;
    this.rows = rows;
  }

  /** The result with only the columns of the indexes, in their order. */
  public ExportedQueryResult select(List<Integer> columns) {
    String[] selectedNames = new String[columns.size()];
    String[] selectedTypes = new String[columns.size()];
    for (int i = 0; i < selectedNames.length; i++) {
      selectedNames[i] = names[columns.get(i)];
      selectedTypes[i] = types[columns.get(i)];
    }
    List<Object[]> selectedRows = new ArrayList<Object[]>();
    for (Object[] row : rows) {
      Object[] selected = new Object[selectedNames.length];
      for (int i = 0; i < selected.length; i++) {
        selected[i] = row[columns.get(i)];
      }
      selectedRows.add(selected);
    }
    return new ExportedQueryResult(selectedNames, selectedTypes, selectedRows);
  }

  /**
   * Writes, in UTF-8: &lt;CdaExport&gt;&lt;MetaData&gt;&lt;ColumnMetaData index="0" name="REGION" type="String"/&gt;...
   * &lt;/MetaData&gt;&lt;ResultSet&gt;&lt;Row&gt;&lt;Col&gt;East&lt;/Col&gt;...&lt;/Row&gt;...&lt;/ResultSet&gt;&lt;/CdaExport&gt;
   * (a null value is an empty Col). Types: String, Integer, Numeric, Date, Boolean.
   */
  public void writeOut(OutputStream out) throws IOException {
    Document document = DocumentHelper.createDocument();
    Element root = document.addElement("CdaExport");
    Element metaData = root.addElement("MetaData");
    for (int i = 0; i < names.length; i++) {
      metaData.addElement("ColumnMetaData").addAttribute("index", String.valueOf(i)).addAttribute("name", names[i])
          .addAttribute("type", types[i]);
    }
    Element resultSet = root.addElement("ResultSet");
    for (Object[] row : rows) {
      Element rowElement = resultSet.addElement("Row");
      for (Object value : row) {
        rowElement.addElement("Col").setText(value == null ? "" : String.valueOf(value));
      }
    }
    XMLWriter writer = new XMLWriter(out);
    writer.write(document);
    writer.flush();
  }
}
