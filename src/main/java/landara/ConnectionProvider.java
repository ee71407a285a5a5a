package landara;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 
 * A centralized Class for Connection object WARNING: Care must be taken to
 * access this class before object goes out of scope because finalize() closes
 * the connection
 * 
 * 
 */

public class ConnectionProvider
{
    private Connection con;

    /**
     * Constructor, pass this 3 parameters to get connection from DB
     */

    public ConnectionProvider(String url, String user, String password)
                       throws SQLException
    {

        con = DriverManager.getConnection(url, user, password);

    }

    /**
     * finalize , ensures that in case some code forgot to close the connection
     * 
     */

    protected void finalize() throws Throwable
    {

        // Runs only if the caller has not already closed the connection. Con is never null here,
        // because the constructor throws instead of leaving it unset.
        if (!con.isClosed())
            con.close();
    }

    /**
     * Getter of connection object
     */
    public Connection getConnection()
    {

        return con;
    }
}
