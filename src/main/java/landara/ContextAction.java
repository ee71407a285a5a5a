package landara;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import landara.mail.LeadsMailListener;
import landara.mail.LeadsMailListenerBridge;

public class ContextAction implements ServletContextListener
{

	/**
	 * 
	 * ServletContextListener contextDestroyed() implemented to stop listener
	 * thread and clean user defined context parameters
	 * 
	 */
	public void contextDestroyed(ServletContextEvent event)
	{

		ServletContext context = event.getServletContext();

		LeadsMailListenerBridge bridge = (LeadsMailListenerBridge) context
				.getAttribute("LeadsMailListenerBridge");

		if (bridge != null)
		{
			// The attribute is removed first, so no later lookup finds a bridge whose listeners
			// are being told to stop.
			context.removeAttribute("LeadsMailListenerBridge");

			ArrayList listeners = bridge.getMailListener();

			// Each listener is only flagged. This returns without waiting for any of them to end.
			for (int i = 0; i < listeners.size(); i++)
			{

				((LeadsMailListener) listeners.get(i))
						.setBreakLoop(true);

			}

		}

	}

	/**
	 * 
	 * ServletContextListener contextInitialized() implemented to start listener
	 * thread and set user defined context parameters
	 * 
	 */
	public void contextInitialized(ServletContextEvent event)
	{
		ServletContext context = event.getServletContext();

		// load the driver class for JDBC connection
		try
		{
			// A missing driver class is only logged, and setup still goes on to create the bridge.
			Class.forName(context.getInitParameter("Driver"));
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}

		// LeadsMailListenerBridge used to create a bridge between user defined
		// classes and mail listener threads
		LeadsMailListenerBridge bridge = (LeadsMailListenerBridge) context
				.getAttribute("LeadsMailListenerBridge");

		// The bridge is built only once per context; a second call keeps the existing one.
		if (bridge == null)
		{
			try
			{

				String mailAccountURL = context.getInitParameter("MailAccountURL");

				bridge = new LeadsMailListenerBridge(mailAccountURL, context
						.getInitParameter("DBConnectionURL"), context
						.getInitParameter("User"), context
						.getInitParameter("Password"));

				context.setAttribute("LeadsMailListenerBridge", bridge);
			}
			catch (Exception e)
			{
				// On failure the attribute stays unset, which contextDestroyed treats as nothing
				// to stop.
				e.printStackTrace();
			}
		}

	}

}
