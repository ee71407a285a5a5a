/*
 * Imports spreadsheet rows as leads in two steps. doUpload4 parses a multipart form request by
 * hand: it saves the .xls part in a temp directory under session id plus file name, and stores the
 * other form fields (column references, row range, sheet number, fixed values) in the bean.
 * validImport then opens that file with jxl, checks the sheet, the column mapping and the row
 * range, and inserts each chosen row into leaddetails. Both methods report results as small
 * integer codes instead of throwing. The session id and file name together form the temp path, so
 * both steps must see the same values. validImport deletes the file on every return path.
 */
package landara;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class ImportResultBean
{
    private String campaignType;

    private String contactName;

    private String description;

    private String email;

    private String endRange;

    /**
     * Comma-separated 1-based numbers of the rows whose insert failed during the last validImport,
     * e.g. "4,7,"; reset to empty just before the row loop.
     */
    String exceptionRecord = "";

    private String file;

    private String name;

    private String owner;

    private String salesStage;

    private String sessionId;

    private String sheetno;

    private String startRange;

    private String telephone;

    private String website;

    /**
     * Maps a column reference to a zero-based index, with -1 for blank meaning unmapped. Digits
     * are returned as parsed, so "3" gives 3 with no shift. For letters, every letter before the
     * last adds 26 × (letters after it) × (its value + 1), and the last adds its value, with A =
     * 0. Input is upper-cased first. Examples: "C" gives 2, "AB" gives 26 + 1 = 27, "BA" gives 52.
     */
    public int colValue(String col)
    {
        int p_col = -1, div = 0;
        boolean in = true;

        col = col.trim();

        if (col.length() == 0)
            return -1;

        try
        {
            p_col = Integer.parseInt(col);

        }
        catch (Exception e)
        {

            p_col = -1;
            in = false;
        }

        if (in)
            return p_col;

        div = 0;
        p_col = 0;

        col = col.toUpperCase();

        int length = col.length() - 1;

        for (int i = 0; i < col.length(); i++)
        {

            div = col.charAt(i) - 'A';

            if (length > 0)
                p_col = p_col + (26 * length * (div + 1));
            else
                p_col = p_col + div;

            length--;
        }

        return p_col;
    }

    /**
     * Resolves "temp" against the process working directory and creates it if missing. The
     * returned path ends in a separator, so callers append session id and file name directly.
     */
    public String createTempdir()
    {

        File file = new File("temp");

        if (!file.exists())
        {
            file.mkdir();
        }

        return file.getAbsolutePath() + File.separator;
    }

    /**
     * Returns File.delete's result, which is false when no file exists, e.g. when the upload
     * stopped before the file part.
     */
    private boolean deleteFile()
    {

        // delete the uploaded file
        return new File(createTempdir() + getSessionId() + getFile()).delete();
    }

    /**
     * 
     * Mimic File Upload
     */

    public int doUpload4(HttpServletRequest req) throws IOException
    {

        // Reads the raw body with readLine into a 128-byte buffer, so one logical line can span
        // several reads. Returns 0 when the whole body is consumed, 1 when the file part names no
        // file, 3 when the name does not end in ".xls", and 4 on any exception.
        ServletInputStream in = req.getInputStream();

        int i = 0;

        byte line[] = new byte[128];

        String valueLine = null;

        String bound = null;

        i = in.readLine(line, 0, line.length);
        // Subtracting 2 drops the CRLF so later startsWith checks match the boundary, including
        // the closing boundary that has "--" appended.
        bound = new String(line, 0, i - 2);

        valueLine = bound;

        try
        {

            while (i != -1)
            {

                valueLine = new String(line, 0, i);

                if (valueLine
                        .startsWith("Content-Disposition: form-data; name=\"file\""))
                {// file
                    String filepathLine = valueLine;

                    // A read that fills the buffer means the header line goes on, so reads are
                    // appended until a shorter one ends it; long file names still parse whole.
                    while (i == line.length)
                    {
                        i = in.readLine(line, 0, line.length);
                        filepathLine = filepathLine + new String(line, 0, i);

                    }

                    // Takes the text after filename=" up to three characters before the end,
                    // dropping the closing quote and CRLF. For example, filename="C:\in\a.xls"
                    // followed by CRLF gives C:\in\a.xls.
                    String fileslash = filepathLine.substring(
                            filepathLine.indexOf("filename=\"") + 10,
                            filepathLine.length() - 3);

                    if (fileslash.length() == 0)
                    {
                        in.close();
                        return 1;

                    }

                    // endsWith is case-sensitive, so "a.XLS" also returns 3.
                    if (!fileslash.endsWith(".xls"))
                    {

                        in.close();
                        // in case form is not xls
                        return 3;

                    }

                    // Keeps the text after the last backslash, so C:\in\a.xls becomes a.xls; with
                    // no backslash lastIndexOf gives -1 and the whole name is kept.
                    setFile(filepathLine.substring(filepathLine.lastIndexOf("\\")
                            + 1, filepathLine.length() - 3));

                    // Skips the part's Content-Type line and the blank line that ends its headers;
                    // the next read is the first line of file data.
                    i = in.readLine(line, 0, line.length);

                    filepathLine = new String(line, 0, i);

                    i = in.readLine(line, 0, line.length);

                    filepathLine = new String(line, 0, i);

                    // Same path that validImport opens and deleteFile removes; an existing file of
                    // that name is overwritten.
                    BufferedOutputStream bsout = new BufferedOutputStream(new FileOutputStream(
                            createTempdir() + getSessionId() + getFile()));

                    try
                    {
                        i = in.readLine(line, 0, line.length);

                        filepathLine = new String(line, 0, i);

                        // the line break before the boundary belongs to it, so a line's break
                        // is written only when another line of the file follows
                        boolean lineBreak = false;

                        while (!filepathLine.startsWith(bound) && i != -1)
                        {

                            if (lineBreak)
                                bsout.write("\r\n".getBytes());
                            // A full 128-byte read has no CRLF and leaves lineBreak false, so a
                            // long line split across reads is rejoined without an added break. A
                            // line "ab" followed by CRLF writes "ab" now and its CRLF only if a
                            // data line follows.
                            lineBreak = i >= 2 && line[i - 2] == '\r' && line[i - 1] == '\n';
                            if (lineBreak)
                                bsout.write(line, 0, i - 2);
                            else
                                bsout.write(line, 0, i);

                            i = in.readLine(line, 0, line.length);

                            filepathLine = new String(line, 0, i);

                        }
                    }
                    finally
                    {
                        // Closing in finally releases the handle even when reading throws, before
                        // the catch below deletes the file.
                        bsout.close();
                    }

                }
                else
                {
                    // For each simple field the first read returns the blank line after the header
                    // and the second returns the value line; subtracting 2 strips its CRLF.
                    if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"name\""))
                    {
                        i = in.readLine(line, 0, line.length);

                        i = in.readLine(line, 0, line.length);

                        valueLine = new String(line, 0, i - 2);

                        setName(valueLine);

                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"sheetNo\""))
                    {
                        i = in.readLine(line, 0, line.length);

                        i = in.readLine(line, 0, line.length);

                        valueLine = new String(line, 0, i - 2);

                        // Stored as text; validImport parses it as a 1-based sheet number.
                        setSheetNo(valueLine);

                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"contactName\""))
                    {
                        i = in.readLine(line, 0, line.length);

                        i = in.readLine(line, 0, line.length);

                        valueLine = new String(line, 0, i - 2);

                        setContactName(valueLine);

                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"startRange\""))
                    {
                        i = in.readLine(line, 0, line.length);

                        i = in.readLine(line, 0, line.length);

                        valueLine = new String(line, 0, i - 2);

                        setStartRange(valueLine);

                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"endRange\""))
                    {
                        i = in.readLine(line, 0, line.length);

                        i = in.readLine(line, 0, line.length);

                        valueLine = new String(line, 0, i - 2);

                        setEndRange(valueLine);

                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"email\""))
                    {
                        i = in.readLine(line, 0, line.length);
                        i = in.readLine(line, 0, line.length);
                        valueLine = new String(line, 0, i - 2);
                        setEmail(valueLine);
                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"salesStage\""))
                    {

                        i = in.readLine(line, 0, line.length);

                        i = in.readLine(line, 0, line.length);

                        valueLine = new String(line, 0, i - 2);

                        setSalesStage(valueLine);

                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"website\""))
                    {
                        i = in.readLine(line, 0, line.length);
                        i = in.readLine(line, 0, line.length);
                        valueLine = new String(line, 0, i - 2);
                        setWebsite(valueLine);
                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"primaryOwner\""))
                    {
                        i = in.readLine(line, 0, line.length);
                        i = in.readLine(line, 0, line.length);
                        valueLine = new String(line, 0, i - 2);
                        // Stored as text; validImport parses it as an int for every row inserted.
                        setOwner(valueLine);
                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"telephone\""))
                    {
                        i = in.readLine(line, 0, line.length);
                        i = in.readLine(line, 0, line.length);
                        valueLine = new String(line, 0, i - 2);
                        setTelephone(valueLine);
                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"campaignType\""))
                    {

                        i = in.readLine(line, 0, line.length);

                        i = in.readLine(line, 0, line.length);

                        valueLine = new String(line, 0, i - 2);

                        setCampaignType(valueLine);

                    }
                    else if (valueLine
                            .startsWith("Content-Disposition: form-data; name=\"description\""))
                    {
                        i = in.readLine(line, 0, line.length);

                        i = in.readLine(line, 0, line.length);

                        valueLine = new String(line, 0, i - 2);

                        setDescription(valueLine);

                    }
                }
                // The loop ends when readLine returns -1 at the end of the body.
                i = in.readLine(line, 0, line.length);
            } // end while
            in.close();
        } // end try
        catch (Exception e)
        {
            // If the body ends inside a part, readLine returns -1 and building a String from it
            // throws, which also lands here.
            e.printStackTrace();
            // the upload is not complete, so nothing of it is imported
            deleteFile();
            return 4;
        }

        return 0;
    }

    public String getCampaignType()
    {

        return campaignType;

    }

    /**
     * Returns a new array with colo appended, so the input is left unchanged; null starts a
     * one-element array. E.g. {0} and 4 give {0, 4}.
     */
    public int[] getColumns(int[] col, int colo)
    {
        if (col == null)
        {
            return new int[] {colo};
        }

        else
        {

            int temp[] = new int[col.length + 1];

            System.arraycopy(col, 0, temp, 0, col.length);

            temp[temp.length - 1] = colo;

            return temp;
        }
    }

    public String getContactName()
    {

        return contactName;

    }

    public String getDescription()
    {

        return description;

    }

    public String getEmail()
    {
        return email;
    }

    public String getEndRange()
    {

        return endRange;

    }

    public String getExceptionRecord()
    {
        return exceptionRecord;
    }

    public String getFile()
    {

        return file;

    }

    public String getName()
    {

        return name;

    }

    public String getOwner()
    {
        return owner;
    }

    public String getSalesStage()
    {

        return salesStage;

    }

    public String getSessionId()
    {

        return sessionId;
    }

    public String getSheetNo()
    {

        return this.sheetno;

    }

    public String getStartRange()
    {

        return this.startRange;

    }

    public String getTelephone()
    {
        return telephone;
    }

    public String getWebsite()
    {

        return website;

    }

    public void setCampaignType(String s)
    {

        this.campaignType = s;
    }

    public void setContactName(String s)
    {

        this.contactName = s;

    }

    public void setDescription(String s)
    {

        this.description = s;

    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setEndRange(String s)
    {

        this.endRange = s;

    }

    public void setFile(String s)
    {

        this.file = s;

    }

    public void setName(String s)
    {

        this.name = s;

    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public void setSalesStage(String s)
    {

        this.salesStage = s;
    }

    public void setSessionId(String id)
    {

        this.sessionId = id;

    }

    public void setSheetNo(String s)
    {

        this.sheetno = s;

    }

    public void setStartRange(String s)
    {

        this.startRange = s;

    }

    public void setTelephone(String telephone)
    {
        this.telephone = telephone;
    }

    public void setWebsite(String s)
    {

        this.website = s;

    }

    /**
     * Result codes: 4 means the file cannot be opened as a workbook; 5 means the sheet number does
     * not parse or the sheet lookup throws; 6 means a mapped column is outside the sheet or
     * mapping threw; 7 means no column is mapped; 8 means a bad row range; 10 means building or
     * running the insert failed; 0 means done. Failures of single rows still give 0 and are listed
     * in exceptionRecord.
     */
    public int validImport(Connection con)
    {
        int code = 0;

        Workbook workbook = null;

        Sheet sheet = null;

        int sheetNo = 0;

        int nameCol = -1, contactcol = -1, websitecol = -1, telephonecol = -1, emailcol = -1;

        int descriptioncol = -1, campaignCol = -1, startrange = 0, endrange = 0, totcol = -1, totrow = -1;

        WorkbookSettings wc = new WorkbookSettings();

        wc.setSuppressWarnings(true);

        // open the given xls file

        try
        {
            workbook = Workbook.getWorkbook(new File(createTempdir()
                    + getSessionId() + getFile()), wc);

            try
            {

                // The form gives a 1-based number and jxl counts sheets from 0, so "1" opens the
                // first sheet.
                sheetNo = Integer.parseInt(getSheetNo());

                sheetNo = sheetNo - 1;

                sheet = workbook.getSheet(sheetNo); // object of desired sheet

                totcol = sheet.getColumns();

                try
                {

                    boolean col = true;

                    int count = 0;

                    nameCol = colValue(getName());

                    contactcol = colValue(getContactName());

                    websitecol = colValue(getWebsite());

                    telephonecol = colValue(getTelephone());

                    emailcol = colValue(getEmail());

                    descriptioncol = colValue(getDescription());

                    campaignCol = colValue(getCampaignType());

                    // -1 means unmapped and counts toward count. Any other index must lie in
                    // 0..totcol-1, so a typed "-3", or a letter past the last used column, gives
                    // code 6. A typed "-1" is treated as unmapped.
                    if (nameCol != -1)
                    {
                        if (nameCol < 0 || nameCol >= totcol)

                            col = false;

                    }
                    else
                        count++;

                    if (websitecol != -1)
                    {
                        if (websitecol < 0 || websitecol >= totcol)

                            col = false;

                    }
                    else
                        count++;

                    if (telephonecol != -1)
                    {

                        if (telephonecol < 0 || telephonecol >= totcol)
                            col = false;
                    }
                    else
                        count++;

                    if (emailcol != -1)
                    {
                        if (emailcol < 0 || emailcol >= totcol)
                            col = false;
                    }
                    else
                        count++;

                    if (descriptioncol != -1)
                    {
                        if (descriptioncol < 0 || descriptioncol >= totcol)
                            col = false;
                    }
                    else
                        count++;

                    if (contactcol != -1)
                    {
                        if (contactcol < 0 || contactcol >= totcol)

                            col = false;

                    }
                    else
                        count++;

                    if (!col)
                    {
                        workbook.close();

                        deleteFile();

                        return 6;
                    }

                    // count reaches 6 only when name, website, telephone, email, description and
                    // contact are all blank; campaign type is not part of this check.
                    if (count == 6)
                    {
                        workbook.close();
                        deleteFile();
                        return 7;

                    }

                    try
                    {

                        totrow = sheet.getRows();

                        // "*" as start means index 1, leaving out row index 0; a number n means
                        // index n-1, so the form uses 1-based row numbers. "*" as end means the
                        // last row, totrow-1.
                        if (getStartRange().equals("*"))
                            startrange = 1;

                        else
                            startrange = (Integer.parseInt(getStartRange())) - 1;

                        if (getEndRange().equals("*"))
                            endrange = totrow - 1;
                        else
                            endrange = (Integer.parseInt(getEndRange())) - 1;

                        // Start must be 1..totrow and end 1..totrow-1. With 10 rows, start "2" and
                        // end "*" give indices 1..9 and pass; start "1" gives 0 and returns 8. A
                        // start after the end passes the check, and the loop then inserts nothing.
                        if (startrange < 1 || startrange > totrow || endrange < 1
                                || endrange >= totrow)
                        {
                            workbook.close();
                            deleteFile();
                            return 8;

                        }

                    }
                    catch (Exception rr)
                    {

                        rr.printStackTrace();

                        workbook.close();
                        deleteFile();

                        return 8;

                    }

                }
                catch (Exception co)
                {
                    workbook.close();
                    deleteFile();

                    return 6;

                }

            }
            catch (Exception number)
            {
                number.printStackTrace();
                workbook.close();
                deleteFile();
                return 5;
            }

        }
        catch (Exception e)
        {

            deleteFile();

            return 4;
        }

        Statement stmt = null;

        Cell col = null;

        try
        {
            String query = "insert into leaddetails ( ";

            int cols[] = null;

            ArrayList columnsName = new ArrayList();

            // The column names and cols grow in parallel in a fixed order, so the k-th placeholder
            // takes the cell at cols[k-1].
            if (nameCol != -1)
            {
                cols = getColumns(cols, nameCol);
                columnsName.add("name");
            }

            if (contactcol != -1)
            {
                cols = getColumns(cols, contactcol);
                columnsName.add("Contacts");
            }

            if (websitecol != -1)
            {
                cols = getColumns(cols, websitecol);
                columnsName.add("website");
            }

            if (telephonecol != -1)
            {
                cols = getColumns(cols, telephonecol);
                columnsName.add("telephone");
            }

            if (emailcol != -1)
            {
                cols = getColumns(cols, emailcol);
                columnsName.add("email");
            }

            if (descriptioncol != -1)
            {
                cols = getColumns(cols, descriptioncol);
                columnsName.add("description");
            }

            // The count check above guarantees at least one mapped column, so index 0 exists.
            query += " " + columnsName.get(0);

            String paramQuery = " ? ";

            for (int i = 1; i < columnsName.size(); i++)
            {

                query += " , " + columnsName.get(i);
                paramQuery += " , ? ";
            }

            boolean cmpgn = false;

            String type = getCampaignType().trim();

            if (type.length() != 0)
            {

                // With name and email mapped and a campaign type, the query is, spacing aside,
                // insert into leaddetails ( name, email, SalesStage, PrimaryOwner, CampaignType )
                // values ( ?, ?, ?, ?, ? ).
                query += ", SalesStage , PrimaryOwner, CampaignType ) values ( "
                        + paramQuery + ", ? , ? , ? " + " ) ";
                cmpgn = true;
            }
            else
                query += ", SalesStage , PrimaryOwner ) values ( " + paramQuery
                        + ", ? , ? " + " ) ";

            PreparedStatement pt = con.prepareStatement(query);

            int i = 0, k = 0;

            exceptionRecord = "";

            // Row indices are zero-based and both ends are included.
            for (i = startrange; i <= endrange; i++)
            {

                pt.clearParameters();

                for (k = 0; k < cols.length; k++)
                {
                    col = sheet.getCell(cols[k], i);
                    // Every cell is bound as its displayed text from getContents, whatever the
                    // cell type.
                    pt.setString(k + 1, col.getContents());
                }

                // After the inner loop k equals cols.length, so the fixed values follow the cell
                // parameters. With two cells, sales stage is parameter 3, owner 4 and campaign
                // type 5.
                pt.setString(k + 1, getSalesStage());
                // A non-numeric owner throws on the first row, before any insert, and ends the
                // import with code 10.
                pt.setInt(k + 2, Integer.parseInt(getOwner()));

                if (cmpgn)
                    pt.setString(k + 3, type);

                try
                {
                    pt.execute();
                }
                catch (Exception e)
                {

                    // The row is recorded by its 1-based number and the loop goes on; a failure at
                    // index 3 appends "4,".
                    exceptionRecord = exceptionRecord + (i + 1) + ",";

                }

            }

            pt.close();
            workbook.close();
            deleteFile();

            return 0;

        }
        catch (Exception sql)
        {

            workbook.close();
            deleteFile();
            code = 10;

        }

        return code;

    }
}
