/*
 * Builds the filter part of an SQL query from the filter values held in the bean, which are set
 * one by one through its setters and read back by getQuery. The caller passes in the query text it
 * will extend. When that text already contains "where", each filter becomes an " and ..."
 * condition; otherwise the conditions are joined with "and" and prefixed with " where". Text
 * values are quoted with single quotes doubled, rating and owner are written as numbers, and an
 * empty string comes back when nothing applies.
 */
package landara;

import java.io.Serializable;
import java.math.BigDecimal;

public class FilterComboBean implements Serializable
{

  private String owner;
  private String product;
  private String category;
  private String rating;
  private String stage;
  private String status;
  private String search;

  public String getCategory()
  {
    return category;
  }

  public String getOwner()
  {
    return owner;
  }

  public String getProduct()
  {
    return product;
  }

  // doubles single quotes so a value cannot close the SQL string literal
  private static String escape(String value)
  {
    return value.replace("'", "''");
  }

  // renders a numeric filter value as a plain SQL number literal
  private static String number(String value)
  {
    // " 3 " becomes "3" and "1E+2" becomes "100"; text that is not a number throws
    // NumberFormatException out of getQuery.
    return new BigDecimal(value.trim()).toPlainString();
  }

  /**
   * The int owner parameter is only a fallback: it applies when no filter value is set and
   * p_author equals "userleads" ignoring case. Conditions always come in the order category,
   * search, rating, status, owner, product, stage.
   */
  public String getQuery(String sql, int owner, String p_author)
  {
    String where = "";
    boolean hasClause = false;

    // The test is a plain substring search in lower case, so any occurrence of "where" in the
    // text, not only the keyword, selects this branch.
    if ((sql.toLowerCase()).indexOf("where") != -1) {

      if (category != null && category.length() > 0)
        where = " and Category='" + escape(category) + "'";

      // Search is a prefix match: "ab" yields Name like'ab%'.
      if (search != null && search.length() > 0)
        where += " and Name like'" + escape(search) + "%'";

      if (rating != null && rating.length() > 0)
        where += " and Rating=" + number(rating);

      if (status != null && status.length() > 0)
        where += " and Status='" + escape(status) + "'";

      if (this.owner != null && this.owner.length() > 0)
        where += " and PrimaryOwner=" + number(this.owner);

      if (product != null && product.length() > 0)
        where += " and ProductsOfInterest='" + escape(product) + "'";

      if (stage != null && stage.length() > 0)
        where += " and SalesStage='" + escape(stage) + "'";

      if ((where != null && where.length() == 0)
          && (p_author != null && p_author.equalsIgnoreCase("userleads")))
        where = " and PrimaryOwner=" + owner;
    } else {

      // hasClause records whether a condition is already in the string, so only the first one is
      // written without a leading "and".
      if (category != null && category.length() > 0) {

        where = " Category='" + escape(category) + "'";
        hasClause = true;
      }

      if (search != null && search.length() > 0) {
        if (hasClause) {
          where += " and Name like'" + escape(search) + "%'";
          hasClause = true;
        } else {
          where = "  Name like'" + escape(search) + "%'";
          hasClause = true;
        }
      }

      if (rating != null && rating.length() > 0) {
        if (hasClause) {
          where += " and Rating=" + number(rating);
          hasClause = true;
        } else {
          where = " Rating=" + number(rating);
          hasClause = true;
        }
      }

      if (status != null && status.length() > 0) {

        if (hasClause) {
          where += " and Status='" + escape(status) + "'";
          hasClause = true;
        } else {
          where = " Status='" + escape(status) + "'";
          hasClause = true;
        }
      }

      if (this.owner != null && this.owner.length() > 0) {
        if (hasClause) {
          where += " and PrimaryOwner=" + number(this.owner);
          hasClause = true;
        } else {
          where = " PrimaryOwner=" + number(this.owner);
          hasClause = true;
        }
      }

      if (product != null && product.length() > 0) {
        if (hasClause) {
          where += " and ProductsOfInterest='" + escape(product) + "'";
          hasClause = true;
        } else {
          where = " ProductsOfInterest='" + escape(product) + "'";
          hasClause = true;
        }
      }

      if (stage != null && stage.length() > 0) {
        if (hasClause) {
          where += " and SalesStage='" + escape(stage) + "'";
          hasClause = true;
        } else {
          where = " SalesStage='" + escape(stage) + "'";
          hasClause = true;
        }
      }

      // Example: category "A'B" and rating " 3 " give " where Category='A''B' and Rating=3".
      if (where != null && where.length() != 0)
        where = " where" + where;

      if ((where != null && where.length() == 0)
          && (p_author != null && p_author.equalsIgnoreCase("userleads")))
        where = " where PrimaryOwner=" + owner;
    }

    return where;
  }

  public String getRating()
  {
    return rating;
  }

  public String getStage()
  {
    return stage;
  }

  public String getStatus()
  {
    return status;
  }

  public String getsearch()
  {
    return search;
  }

  public void setCategory(String category)
  {
    this.category = category;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public void setProduct(String product)
  {
    this.product = product;
  }

  public void setRating(String rating)
  {
    this.rating = rating;
  }

  public void setStage(String stage)
  {
    this.stage = stage;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public void setsearch(String search)
  {
    this.search = search;
  }
}
