/*
 * Builds a one-sheet .xls workbook in memory with JXL: a header row and three leads. It wraps the
 * workbook in a hand-written multipart/form-data body along with the import form's fields and
 * passes it to ImportResultBean.doUpload4. When the upload returns 0, validImport then runs on a
 * live connection. One test expects the three leads to be stored with the form's owner and
 * campaign. The other expects a specific result code for each bad input and no stored rows. Both
 * require that no file starting with the session id remains under temp, and tearDown deletes
 * everything carrying the test's sales stage.
 */
package landara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Sends an .xls sheet to ImportResultBean as import.jsp does: a browser's multipart body to
 * doUpload4, then validImport against MariaDB.
 */
public class ImportResultBeanTest
{
  /**
   * Sent as the salesStage field and used as the marker to count and delete imported leads.
   */
  private static final String STAGE = "Imported by test";
  /**
   * Upload files under temp are expected to begin with this session id, which is how
   * assertUploadRemoved finds leftovers.
   */
  private static final String SESSION = "ImportResultBeanTest";

  private Connection con;
  private byte[] sheet;

  @Before
  public void setUp() throws Exception
  {
    con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/landara", "landara", "landara");
    // Row 0 holds headings; with the default "*" ranges only the three leads below it are expected
    // as stored rows, and O'Hara checks quote handling.
    String[][] cells = {
        {"Name", "Contact", "Website", "Phone", "Email", "Notes"},
        {"Globex", "Hank", "globex.test", "555-1", "hank@globex.test", "big"},
        {"O'Hara Trading", "Mary", "ohara.test", "555-2", "mary@ohara.test", "new"},
        {"Initech", "Bill", "initech.test", "555-3", "bill@initech.test", "slow"}};
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    WritableWorkbook workbook = Workbook.createWorkbook(out);
    WritableSheet leads = workbook.createSheet("Leads", 0);
    for (int row = 0; row < cells.length; row++)
      for (int col = 0; col < cells[row].length; col++)
        leads.addCell(new Label(col, row, cells[row][col]));
    // The byte stream holds a complete workbook only after write and close.
    workbook.write();
    workbook.close();
    sheet = out.toByteArray();
  }

  @After
  public void tearDown() throws Exception
  {
    con.createStatement().executeUpdate("delete from LeadDetails where SalesStage='" + STAGE + "'");
    con.close();
  }

  @Test
  public void importsTheRowsOfTheSheet() throws Exception
  {
    assertEquals(0, importSheet("leads.xls", sheet));

    ResultSet rs = con.createStatement().executeQuery("select name, Contacts, website, telephone, email,"
        + " description, PrimaryOwner, CampaignType from LeadDetails where SalesStage='" + STAGE + "' order by id");
    List rows = new ArrayList();
    while (rs.next())
      rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|"
          + rs.getString(5) + "|" + rs.getString(6) + "|" + rs.getInt(7) + "|" + rs.getString(8));
    // Ordered by id, the rows follow sheet order, and each takes owner 42 and the campaign from
    // the form. The email default "4" yields column E's address, so a number picks a zero-based
    // column: 4 is the fifth column.
    assertArrayEquals(new Object[] {
        "Globex|Hank|globex.test|555-1|hank@globex.test|big|42|Spring fair",
        "O'Hara Trading|Mary|ohara.test|555-2|mary@ohara.test|new|42|Spring fair",
        "Initech|Bill|initech.test|555-3|bill@initech.test|slow|42|Spring fair"}, rows.toArray());
    assertUploadRemoved();
  }

  @Test
  public void reportsWhatIsWrongAndStoresNothing() throws Exception
  {
    // The .txt file name alone gives 3 although its content is a valid workbook.
    assertEquals("not an .xls", 3, importSheet("leads.txt", sheet));
    assertEquals("unreadable", 4, importSheet("leads.xls", "not a workbook".getBytes()));
    // The workbook has only one sheet.
    assertEquals("bad sheet", 5, importSheet("leads.xls", sheet, "sheetNo", "2"));
    // Z lies past the sheet's six columns, A to F.
    assertEquals("column outside", 6, importSheet("leads.xls", sheet, "name", "Z"));
    assertEquals("no column", 7, importSheet("leads.xls", sheet, "name", "", "contactName", "", "website", "",
        "telephone", "", "email", "", "description", ""));
    // The sheet has only four rows, so an end of 5 lies outside it.
    assertEquals("rows outside", 8, importSheet("leads.xls", sheet, "startRange", "2", "endRange", "5"));
    assertEquals("empty owner", 10, importSheet("leads.xls", sheet, "primaryOwner", ""));
    ResultSet rs = con.createStatement().executeQuery("select count(*) from LeadDetails where SalesStage='" + STAGE + "'");
    rs.next();
    assertEquals(0, rs.getInt(1));
    assertUploadRemoved();
  }

  /**
   * Uploads the file with the form's fields, each overridable by name/value pairs, and returns
   * the result code as import.jsp shows it.
   */
  private int importSheet(String fileName, byte[] content, String... overrides) throws Exception
  {
    // Insertion order fixes the order of the parts; an override replaces a default in place, and a
    // new name is added at the end.
    Map fields = new LinkedHashMap();
    String[] defaults = {"sheetNo", "1", "name", "A", "contactName", "B", "website", "C", "telephone", "D",
        "email", "4", "description", "F", "startRange", "*", "endRange", "*", "salesStage", STAGE,
        "primaryOwner", "42", "campaignType", "Spring fair"};
    for (int i = 0; i < defaults.length; i += 2)
      fields.put(defaults[i], defaults[i + 1]);
    for (int i = 0; i < overrides.length; i += 2)
      fields.put(overrides[i], overrides[i + 1]);

    String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // The file part comes first; each later part opens with the CRLF that ends the previous part's
    // content, and the final boundary carries the closing "--".
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
        + "\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes());
    body.write(content);
    for (Object name : fields.keySet())
      body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
          + fields.get(name)).getBytes());
    body.write(("\r\n--" + boundary + "--\r\n").getBytes());
    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/import.jsp");
    request.setContent(body.toByteArray());

    ImportResultBean bean = new ImportResultBean();
    bean.setSessionId(SESSION);
    int code = bean.doUpload4(request);
    // A nonzero upload code is returned as is, so validImport runs only after a clean upload.
    return code != 0 ? code : bean.validImport(con);
  }

  private void assertUploadRemoved()
  {
    for (String name : new File("temp").list())
      assertFalse(name, name.startsWith(SESSION));
  }
}
