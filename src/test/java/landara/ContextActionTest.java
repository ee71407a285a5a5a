/*
 * Runs ContextAction the way a servlet container would, against a GreenMail POP3 inbox and the
 * MariaDB database, and checks which of four delivered mails are stored as interactions of one
 * lead. setUp inserts the lead and keeps its generated id, and tearDown uses that id to remove the
 * lead and everything stored for it. The test takes a snapshot of the running threads around
 * contextInitialized, waits until the listener has drained the inbox, and checks the stored rows.
 * It then calls contextDestroyed and requires every thread that initialization started to end.
 */
package landara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.activation.DataHandler;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Starts the application as the container does, with a POP3 inbox in GreenMail and the real
 * MariaDB, and checks which mails become interactions of a lead.
 */
public class ContextActionTest
{
  /**
   * One URL serves both the test's own connection and the DBConnectionURL init parameter, so the
   * listener writes to the database the test reads.
   */
  private static final String DB_URL = "jdbc:mariadb://localhost:3306/landara";

  private GreenMail greenMail;
  private Connection con;
  /**
   * Generated id of the lead inserted in setUp; the queries, assertRow and tearDown all select by
   * it.
   */
  private int leadId;

  @Before
  public void setUp() throws Exception
  {
    // A dynamic port avoids clashes with a fixed one; the actual port is read back when building
    // MailAccountURL.
    greenMail = new GreenMail(ServerSetupTest.POP3.dynamicPort());
    greenMail.start();
    con = DriverManager.getConnection(DB_URL, "landara", "landara");
    Statement st = con.createStatement();
    // The buyer address and the two "; "-separated contacts are what the test mails are matched
    // against; PrimaryOwner 7, Status and SalesStage are expected to be copied into Caller, status
    // and salesstage.
    st.executeUpdate("insert into LeadDetails (name, email, ContactsEmail, PrimaryOwner, Status, SalesStage) values "
        + "('Mail test lead', 'buyer@acme.test', 'ceo@acme.test; cto@acme.test', 7, 'Open', 'Prospect')",
        Statement.RETURN_GENERATED_KEYS);
    ResultSet keys = st.getGeneratedKeys();
    // The key cursor must be advanced once before getInt can read the generated id.
    keys.next();
    leadId = keys.getInt(1);
  }

  @After
  public void tearDown() throws Exception
  {
    String ofLead = " from InteractionDetails where leadid=" + leadId;
    Statement st = con.createStatement();
    // Children go first: attachments are found through the mapping, and the mapping through the
    // interactions, so deleting the interactions earlier would leave those subqueries empty and
    // the attachments behind.
    st.executeUpdate("delete from Attachment where id in (select AttachmentID from InteractionAttachmentMapping"
        + " where InteractionID in (select id" + ofLead + "))");
    st.executeUpdate("delete from InteractionAttachmentMapping where InteractionID in (select id" + ofLead + ")");
    st.executeUpdate("delete" + ofLead);
    st.executeUpdate("delete from LeadDetails where id=" + leadId);
    con.close();
    greenMail.stop();
  }

  @Test
  public void storesMailOfLeadsUntilUndeployed() throws Exception
  {
    // The POP3 account's login and password must match the "leads:secret" part of MailAccountURL.
    GreenMailUser inbox = greenMail.setUser("leads@localhost", "leads", "secret");
    MockServletContext context = new MockServletContext();
    context.addInitParameter("Driver", "org.mariadb.jdbc.Driver");
    context.addInitParameter("DBConnectionURL", DB_URL);
    context.addInitParameter("User", "landara");
    context.addInitParameter("Password", "landara");
    context.addInitParameter("MailAccountURL", "leads:secret@localhost:" + greenMail.getPop3().getPort());
    // Threads alive before startup; subtracting them from the set taken afterwards leaves only the
    // threads contextInitialized started.
    Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    new ContextAction().contextInitialized(new ServletContextEvent(context));
    Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    started.removeAll(threads);

    // Byte i holds i*7 truncated to a byte, so i = 40 gives 280, which wraps to 24; the stored
    // attachment must return these exact bytes.
    byte[] pdf = new byte[1000];
    for (int i = 0; i < pdf.length; i++)
      pdf[i] = (byte) (i * 7);
    // Milliseconds are dropped because the Date header carries whole seconds; for example, 12345
    // ms becomes 12000, so the stored interactionDate can equal sent.
    Date sent = new Date(System.currentTimeMillis() / 1000 * 1000);
    MimeMessage fromLead = mail("Buyer <buyer@acme.test>", "sales@landara.test", "Order", sent);
    MimeBodyPart text = new MimeBodyPart();
    text.setText("Please send 40 licences.");
    MimeBodyPart attachment = new MimeBodyPart();
    attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(pdf, "application/pdf")));
    attachment.setFileName("order.pdf");
    attachment.setDisposition(Part.ATTACHMENT);
    attachment.setHeader("Content-Transfer-Encoding", "base64");
    fromLead.setContent(new MimeMultipart(text, attachment));
    fromLead.saveChanges();
    // The same message is delivered again below, yet only one row for it is expected.
    inbox.deliver(fromLead);
    MimeMessage toContact = mail("sales@landara.test", "cto@acme.test", "Quote", sent);
    toContact.setText("Here is the quote.");
    inbox.deliver(toContact);
    inbox.deliver(fromLead);
    // read first, as the last one in; it has no Date header
    inbox.deliver(new MimeMessage(null, new ByteArrayInputStream(("From: stranger@else.test\r\n"
        + "To: sales@landara.test\r\nSubject: Hello\r\n\r\nWho are you?\r\n").getBytes())));

    // the listener waits about 30 s before its first poll
    PreparedStatement rows = con.prepareStatement("select id, leadid, Caller, status, salesstage, type, subject,"
        + " finalresult, senderEmail, Remarks, interactionDate from InteractionDetails where leadid=? order by subject");
    rows.setInt(1, leadId);
    // Polls once a second for up to 90 s until the listener has taken every message, the
    // stranger's included.
    long deadline = System.currentTimeMillis() + 90000;
    while (greenMail.getReceivedMessages().length > 0 && System.currentTimeMillis() < deadline)
      Thread.sleep(1000);
    assertEquals("inbox emptied", 0, greenMail.getReceivedMessages().length);

    // Ordering by subject puts "Mail Received : Quote" before "Mail Sent : Order"; only these two
    // rows are expected, so the stranger's mail leaves none.
    ResultSet rs = rows.executeQuery();
    assertTrue(rs.next());
    assertRow(rs, "Mail Received : Quote", "Successful", "sales@landara.test", "Here is the quote.");
    assertEquals(sent.getTime(), rs.getTimestamp("interactionDate").getTime());
    assertTrue(rs.next());
    assertRow(rs, "Mail Sent : Order", "", "Buyer <buyer@acme.test>", "Please send 40 licences.");
    // Kept so the attachment check can confirm that order.pdf belongs to this interaction.
    int sentId = rs.getInt("id");
    assertFalse("the repeated mail is stored once", rs.next());

    // Joins each attachment to its interaction of this lead; exactly one is expected, with its
    // name and bytes intact.
    rs = con.createStatement().executeQuery("select m.InteractionID, a.AttachmentName, a.Attachment"
        + " from InteractionAttachmentMapping m join Attachment a on a.id = m.AttachmentID"
        + " join InteractionDetails i on i.id = m.InteractionID where i.leadid=" + leadId);
    assertTrue(rs.next());
    assertEquals(sentId, rs.getInt(1));
    assertEquals("order.pdf", rs.getString(2));
    assertArrayEquals(pdf, rs.getBytes(3));
    assertFalse(rs.next());

    // Shutdown runs on a fresh instance with the same context, and the bridge attribute must be
    // gone afterwards.
    new ContextAction().contextDestroyed(new ServletContextEvent(context));
    assertNull(context.getAttribute("LeadsMailListenerBridge"));
    for (Thread thread : started)
    {
      // Each thread gets up to 15 s to finish; one still alive fails the test.
      thread.join(15000);
      assertFalse("listener thread ended", thread.isAlive());
    }
  }

  /**
   * Builds a message with headers only and no session; callers add the content.
   */
  private static MimeMessage mail(String from, String to, String subject, Date sent) throws Exception
  {
    MimeMessage message = new MimeMessage((Session) null);
    message.setFrom(from);
    message.setRecipients(MimeMessage.RecipientType.TO, to);
    message.setSubject(subject);
    message.setSentDate(sent);
    return message;
  }

  private void assertRow(ResultSet rs, String subject, String finalResult, String sender, String body)
      throws Exception
  {
    assertEquals(leadId, rs.getInt("leadid"));
    assertEquals(7, rs.getInt("Caller"));
    assertEquals("Open", rs.getString("status"));
    assertEquals("Prospect", rs.getString("salesstage"));
    assertEquals("EMAIL", rs.getString("type"));
    assertEquals(subject, rs.getString("subject"));
    assertEquals(finalResult, rs.getString("finalresult"));
    assertEquals(sender, rs.getString("senderEmail"));
    // Trimmed because the stored body may carry surrounding whitespace.
    assertEquals(body, rs.getString("Remarks").trim());
  }
}
