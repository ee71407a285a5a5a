/*
 * Inserts three leads owned by 9001 and 9002 and runs a base query with the clause from
 * FilterComboBean.getQuery appended, comparing the sorted names. Each case runs against a base
 * query with and without a where, so the clause must begin correctly in both. tearDown removes the
 * leads by those two owner ids.
 */
package landara;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the clauses that FilterComboBean builds for leads.jsp against a few leads in MariaDB.
 */
public class FilterComboBeanTest
{
  private static final String SELECT = "select name from LeadDetails";
  /**
   * "id > 0" only gives the base query an existing where, so the appended clause has to continue
   * it instead of opening one.
   */
  private static final String SELECT_WHERE = "select name from LeadDetails where id > 0";

  private Connection con;
  private FilterComboBean filter = new FilterComboBean();

  @Before
  public void setUp() throws Exception
  {
    con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/landara", "landara", "landara");
    // The doubled quote stores the name as O'Neil.
    con.createStatement().executeUpdate("insert into LeadDetails"
        + " (name, Category, Rating, Status, PrimaryOwner, ProductsOfInterest, SalesStage) values"
        + " ('Filter Alpha', 'Filter retail', 3, 'Filter open', 9001, 'Filter CRM', 'Filter prospect'),"
        + " ('Filter O''Neil', 'Filter retail', 5, 'Filter closed', 9002, 'Filter mail', 'Filter won'),"
        + " ('Filter Beta', 'Filter wholesale', 3, 'Filter open', 9002, 'Filter CRM', 'Filter prospect')");
  }

  @After
  public void tearDown() throws Exception
  {
    con.createStatement().executeUpdate("delete from LeadDetails where PrimaryOwner in (9001, 9002)");
    con.close();
  }

  @Test
  public void everyFilterNarrowsTheLeadsWithAndWithoutWhere() throws Exception
  {
    // Every value fits only Filter Alpha, which is owned by 9001, so it is expected even when
    // listing user 9002's leads.
    filter.setCategory("Filter retail");
    filter.setsearch("Filter A");
    filter.setRating("3");
    filter.setStatus("Filter open");
    filter.setOwner("9001");
    filter.setProduct("Filter CRM");
    filter.setStage("Filter prospect");
    assertEquals("[Filter Alpha]", names(SELECT, 9002, "userleads"));
    assertEquals("[Filter Alpha]", names(SELECT_WHERE, 9002, "userleads"));
  }

  @Test
  public void valuesWithQuotesAndNumbersStartTheWhere() throws Exception
  {
    // A quote inside the search value must still yield valid SQL and find O'Neil.
    filter.setsearch("Filter O'N");
    assertEquals("[Filter O'Neil]", names(SELECT, 0, null));
    // Clearing the search leaves the numeric owner as the only filter.
    filter.setsearch(null);
    filter.setOwner("9001");
    assertEquals("[Filter Alpha]", names(SELECT, 0, null));
  }

  @Test
  public void userLeadsShowOnlyWithoutFilter() throws Exception
  {
    // Without a filter, "userleads" limits the list to user 9002's two leads.
    assertEquals("[Filter Beta, Filter O'Neil]", names(SELECT, 9002, "userleads"));
    assertEquals("[Filter Beta, Filter O'Neil]", names(SELECT_WHERE, 9002, "userleads"));
    filter.setStatus("Filter open");
    // Once a filter is set, the owner limit no longer applies, so Alpha of user 9001 appears.
    assertEquals("[Filter Alpha, Filter Beta]", names(SELECT, 9002, "userleads"));
    assertEquals("[Filter Alpha, Filter Beta]", names(SELECT_WHERE, 9002, "userleads"));
  }

  private String names(String sql, int user, String author) throws Exception
  {
    // The clause is placed between the base query and the ordering.
    ResultSet rs = con.createStatement().executeQuery(sql + filter.getQuery(sql, user, author) + " order by name");
    List names = new ArrayList();
    while (rs.next())
      names.add(rs.getString(1));
    // A list's toString gives the "[a, b]" form the assertions compare.
    return names.toString();
  }
}
