package landara.mail;

import java.sql.SQLException;
import java.util.ArrayList;

import landara.ConnectionProvider;

/**
 * Starts one LeadsMailListener thread per ';'-separated entry of str, each with its own
 * ConnectionProvider; a null str starts none.
 */
public class LeadsMailListenerBridge
{
  private ArrayList listenerList = new ArrayList();
  public LeadsMailListenerBridge(String str,String connectionURL,String userName,String password)throws SQLException
  {
    if( str != null ){
      String[] strs = str.split(";");
      LeadsMailListener mailListener;
      for(int i=0;i<strs.length;i++)
      {
        mailListener = new LeadsMailListener(new LeadsMailReceiver(strs[i],new ConnectionProvider(connectionURL,userName,password)));
        listenerList.add(mailListener);
        new Thread(mailListener).start();
      }
    }
  }

  /**
   * Returns the live list; calling setBreakLoop(true) on each entry stops its thread.
   */
  public ArrayList getMailListener()
  {
    return this.listenerList;
  }
}
