package landara.mail;

import java.sql.SQLException;
import java.util.ArrayList;

import landara.ConnectionProvider;

/**
 * Starts one LeadsMailListener thread per ';'-separated entry of mailAccountURL, each with its own
 * ConnectionProvider; a null mailAccountURL starts none.
 */
public class LeadsMailListenerBridge
{
  private ArrayList listenerList = new ArrayList();
  public LeadsMailListenerBridge(String mailAccountURL,String connectionURL,String userName,String password)throws SQLException
  {
    if( mailAccountURL != null ){
      String[] accountURLs = mailAccountURL.split(";");
      LeadsMailListener mailListener;
      for(int i=0;i<accountURLs.length;i++)
      {
        mailListener = new LeadsMailListener(new LeadsMailReceiver(accountURLs[i],new ConnectionProvider(connectionURL,userName,password)));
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
