<%@ page import="landara.ConnectionProvider" %>
<jsp:useBean id="importBean" class="landara.ImportResultBean" scope="request"/>
<html>
<head><title>Import leads</title></head>
<body>
<h1>Import leads from an Excel sheet</h1>
<%
  if ("POST".equals(request.getMethod())) {
    String[] meanings = {"the leads were imported", "no file was chosen", "", "the file is not an .xls file",
        "the file could not be read", "there is no such sheet", "a column is outside the sheet",
        "no column was given", "the rows are outside the sheet", "", "the rows could not be stored"};
    importBean.setSessionId(session.getId());
    int code = importBean.doUpload4(request);
    if (code == 0) {
      // the provider closes its connection when it is collected, so it is kept until the end
      ConnectionProvider cp = new ConnectionProvider(application.getInitParameter("DBConnectionURL"),
          application.getInitParameter("User"), application.getInitParameter("Password"));
      try {
        code = importBean.validImport(cp.getConnection());
      } finally {
        cp.getConnection().close();
      }
    }
%>
<p>Result <%= code %>: <%= meanings[code] %></p>
<p>Rows that failed: <%= importBean.getExceptionRecord() %></p>
<%
  }
%>
<form method="post" action="import.jsp" enctype="multipart/form-data">
<table>
<tr><td>Excel file (.xls)</td><td><input type="file" name="file"></td></tr>
<tr><td>Sheet number</td><td><input name="sheetNo" value="1"></td></tr>
<tr><td colspan="2">Columns, as letters (A, B, ...) or as numbers counted from 0; leave unused ones empty</td></tr>
<tr><td>Name</td><td><input name="name"></td></tr>
<tr><td>Contact name</td><td><input name="contactName"></td></tr>
<tr><td>Website</td><td><input name="website"></td></tr>
<tr><td>Telephone</td><td><input name="telephone"></td></tr>
<tr><td>Email</td><td><input name="email"></td></tr>
<tr><td>Description</td><td><input name="description"></td></tr>
<tr><td colspan="2">Rows, as numbers, or * for the first row after the header and for the last row</td></tr>
<tr><td>First row</td><td><input name="startRange" value="*"></td></tr>
<tr><td>Last row</td><td><input name="endRange" value="*"></td></tr>
<tr><td colspan="2">Values for every imported lead</td></tr>
<tr><td>Sales stage</td><td><input name="salesStage"></td></tr>
<tr><td>Primary owner (user id)</td><td><input name="primaryOwner"></td></tr>
<tr><td>Campaign type</td><td><input name="campaignType"></td></tr>
</table>
<input type="submit" value="Import">
</form>
<p><a href="leads.jsp">Leads</a></p>
</body>
</html>
