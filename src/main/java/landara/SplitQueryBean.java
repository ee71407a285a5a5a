package landara;

/**
 * This is a Bean class contains the parse data of a SQL Query.
 */
public class SplitQueryBean {

   /**
    * <code>select</code> represents the array of select clauses in Query.
    */

  String[] select;

   /**
    * <code>table</code> represents the name of the FROM clause in Query.
    */

  String table;

   /**
    * <code>where</code> represents the array of where clauses in Query.
    */

  String[] where;

   /**
    * <code>and</code> represents the array of <code>where</code> AND phrases.
    */

  String[] and;

   /**
    * <code>orderby</code> represents the array of orderby clauses in Query.
    */

  String[] orderby;

   /**
    * <code>orderfields</code> represents the array of field values present in Order By clause.
    */

  String[] orderfields;

   /**
    * <code>text</code> represents the entire query as supplied to the class.
    */

  String text;

   /**
    * <code>ordertext</code> represents the order by phrase as supplied to the class.
    */

  String ordertext;


/**
 * Returns the array of AND phrases
 * @return the String Array
 */

  public String[] getAnd() {
    // Returns the stored array itself, not a copy, so changes made through it show up in this
    // bean. Null until setAnd is called.
    return and;
  }

/**
 * Returns the array of Order By Clauses
 * @return the String Array
 */
  public String[] getOrderby() {
    // Same array reference that setOrderby stored; null if it was never set.
    return orderby;
  }

/**
 * Returns the array of Order By fields and their order information
 * @return the String Array
 */
  public String[] getOrderfields() {
    // Same array reference that setOrderfields stored; null if it was never set.
    return orderfields;
  }

/**
 * Returns the order by phrase as supplied to the class.
 * @return the String value
 */
  public String getOrdertext() {
    return ordertext;
  }

/**
 * Returns the array of select phrases in the Query.
 * @return the String Array
 */
  public String[] getSelect() {
    return select;
  }

/**
 * Returns the name of the Table in the FROM clause.
 * @return the String value
 */
  public String getTable() {
    return table;
  }

/**
 * Returns the entire query as supplied to the class.
 * @return the String value
 */
  public String getText() {
    // Null until setText is called; this bean does no parsing of its own.
    return text;
  }

/**
 * Returns the array of phrases in the WHERE clause.
 * @return the String Array
 */
  public String[] getWhere() {
    return where;
  }

/**
 * sets the And phrases of the query.
 * @param and String array
 */
  public void setAnd(String[] and) {
    // Keeps the caller's array by reference, so later changes to that array are seen through
    // getAnd.
    this.and = and;
  }

/**
 * sets the order by clauses of the query.
 * @param orderby String array
 */
  public void setOrderby(String[] orderby) {
    this.orderby = orderby;
  }

/**
 * sets the order by fields of the query.
 * @param orderfields String array
 */
  public void setOrderfields(String[] orderfields) {
    this.orderfields = orderfields;
  }
/**
 * sets the order by phrase of the query.
 * @param ordertext String
 */
  public void setOrdertext(String ordertext) {
    this.ordertext = ordertext;
  }

/**
 * sets the select phrases of the query.
 * @param select String array
 */
  public void setSelect(String[] select) {
    // Keeps the caller's array by reference; nothing here checks it against the text field.
    this.select = select;
  }
/**
 * sets the table name of the query.
 * @param table String
 */

  public void setTable(String table) {
    this.table = table;
  }
/**
 * sets the query text.
 * @param text String
 */

  public void setText(String text) {
    this.text = text;
  }
/**
 * Sets the WHERE phrases of the query.
 * @param where String array
 */

  public void setWhere(String[] where) {
    // Keeps the caller's array by reference; null is accepted and later returned as is.
    this.where = where;
  }
}
