/*
 * Serializable bean holding two int values, cursor and increment, and a records string. It only
 * stores and returns them, with no checks or derived values.
 */
package landara;

import java.io.Serializable;

public class RecordsBean implements Serializable
{

   private int cursor, increment;

   private String records;

   public int getCursor()
   {

      return cursor;
   }

   public int getIncrement()
   {

      return increment;
   }

   public String getRecords()
   {

      return records;
   }

   public void setCursor(int cursor)
   {

      this.cursor = cursor;
   }

   public void setIncrement(int increment)
   {

      this.increment = increment;
   }

   public void setRecords(String records)
   {

      this.records = records;
   }
}
