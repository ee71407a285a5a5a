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
    return new BigDecimal(value.trim()).toPlainString();
  }

  public String getQuery(String sql, int owner, String p_author)
  {
    String where = "";
    boolean afw = false;

    if ((sql.toLowerCase()).indexOf("where") != -1) {

      if (category != null && category.length() > 0)
        where = " and Category='" + escape(category) + "'";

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

      if (category != null && category.length() > 0) {

        where = " Category='" + escape(category) + "'";
        afw = true;
      }

      if (search != null && search.length() > 0) {
        if (afw) {
          where += " and Name like'" + escape(search) + "%'";
          afw = true;
        } else {
          where = "  Name like'" + escape(search) + "%'";
          afw = true;
        }
      }

      if (rating != null && rating.length() > 0) {
        if (afw) {
          where += " and Rating=" + number(rating);
          afw = true;
        } else {
          where = " Rating=" + number(rating);
          afw = true;
        }
      }

      if (status != null && status.length() > 0) {

        if (afw) {
          where += " and Status='" + escape(status) + "'";
          afw = true;
        } else {
          where = " Status='" + escape(status) + "'";
          afw = true;
        }
      }

      if (this.owner != null && this.owner.length() > 0) {
        if (afw) {
          where += " and PrimaryOwner=" + number(this.owner);
          afw = true;
        } else {
          where = " PrimaryOwner=" + number(this.owner);
          afw = true;
        }
      }

      if (product != null && product.length() > 0) {
        if (afw) {
          where += " and ProductsOfInterest='" + escape(product) + "'";
          afw = true;
        } else {
          where = " ProductsOfInterest='" + escape(product) + "'";
          afw = true;
        }
      }

      if (stage != null && stage.length() > 0) {
        if (afw) {
          where += " and SalesStage='" + escape(stage) + "'";
          afw = true;
        } else {
          where = " SalesStage='" + escape(stage) + "'";
          afw = true;
        }
      }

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
