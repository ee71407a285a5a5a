<%@ page import="java.sql.ResultSet, landara.ConnectionProvider" %>
<jsp:useBean id="filter" class="landara.FilterComboBean" scope="request"/>
<jsp:setProperty name="filter" property="*"/>
<html>
<head><title>Leads</title></head>
<body>
<h1>Leads</h1>
<form method="get" action="leads.jsp">
  Category <input name="category">
  Name starts with <input name="search">
  Rating <input name="rating">
  Status <input name="status">
  Owner <input name="owner">
  Product <input name="product">
  Sales stage <input name="stage">
  <br>
  Your user id <input name="user">
  <label><input type="checkbox" name="author" value="userleads"> only my leads when no filter is set</label>
  <input type="submit" value="Filter">
</form>
<p><a href="import.jsp">Import leads from an Excel sheet</a></p>
<table border="1">
<tr><th>Name</th><th>Email</th><th>Category</th><th>Rating</th><th>Status</th><th>Sales stage</th><th>Products of interest</th><th>Owner</th></tr>
<%
  String userParam = request.getParameter("user");
  int user = (userParam == null || userParam.length() == 0) ? 0 : Integer.parseInt(userParam);
  String sql = "select name, email, Category, Rating, Status, SalesStage, ProductsOfInterest, PrimaryOwner from LeadDetails";
  // the provider closes its connection when it is collected, so it is kept until the end
  ConnectionProvider cp = new ConnectionProvider(application.getInitParameter("DBConnectionURL"),
      application.getInitParameter("User"), application.getInitParameter("Password"));
  try {
    ResultSet rs = cp.getConnection().createStatement()
        .executeQuery(sql + filter.getQuery(sql, user, request.getParameter("author")));
    while (rs.next()) {
%>
<tr><% for (int i = 1; i <= 8; i++) { String value = rs.getString(i); %><td><%= value == null ? "" : value %></td><% } %></tr>
<%
    }
  } finally {
    cp.getConnection().close();
  }
%>
</table>
</body>
</html>
