package landara.mail;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Mutable holder for one mail. LeadsMailListener reuses a single instance and calls
 * clearParameters before filling it for each message.
 */
public class DMail
{
  /**
   * <code> subject </code> represents the subject of the mail to be sent
   */
  private String              subject;

  /**
   * <code> messageBody </code> represents the content of the mail to be sent.
   * it may be HTML format as well
   */

  private String              messageBody;
  /**
   * <code> toAddress </code> represents the TO addesses set seperated with a
   * comma(,) if in case of multiple To addresses
   */

  private String              toAddress;

  /**
   * <code> CCAddress </code> represents the CC addresses to the mail seperated
   * with COMMA(,) if in case of multiple CC user.
   */
  private String              CCAddress;

  /**
   * <code> bccAddress </code> represents the BCC addresses to the mail
   * seperated with COMMA(,) if in case of multiple BCC user.
   */
  private String              bccAddress;

  private String              from;

  private Timestamp          date;

  /**
   * Holds DAttachment entries that LeadsMailListener adds through getAttachmentTable. Starts
   * empty, and is not null unless setAttachmentTable is given null.
   */
  private ArrayList          attachmentTable = new ArrayList();

  /**
   * Resets every field. The attachment list is replaced with a new instance rather than cleared,
   * so a list obtained earlier keeps its entries.
   */
  public void clearParameters()
  {
    toAddress=null;
    from=null;
    CCAddress=null;
    bccAddress=null;
    messageBody=null;
    subject=null;
    date=null;
    attachmentTable = new ArrayList();
  }

  /**
   * Returns the array to be sent
   * @param - void @return Array
   */

  public ArrayList getAttachmentTable()
  {
    // Returns the live list, not a copy; LeadsMailListener adds attachments to it directly.
    return this.attachmentTable;
  }

  /**
   * Returns the BCC Address to be sent
   * @param - void @return String
   */
  public String getBCCAddress()
  {
    return this.bccAddress;
  }

  /**
   * Returns the CC Address to be sent
   * @param - void @return String
   */
  public String getCCAddress()
  {
    return this.CCAddress;
  }

  public Timestamp getDate()
  {
    return this.date;
  }

  /**
   * Returns the From Address
   * @param - void @return String
   */
  public String getFromAddress()
  {
    return this.from;
  }

  /**
   * Returns the MessageBody to be sent
   * @param - void @return String
   */
  public String getMessageBody()
  {
    return this.messageBody;
  }

  /**
   * Returns the subject of the mail
   * @param - void @return String
   */
  public String getSubject()
  {
    return this.subject;
  }

  /**
   * Returns the To Address
   * @param - void @return String
   */
  public String getToAddress()
  {
    // When filled by LeadsMailListener this is comma-separated without spaces, and is an empty
    // string when the message had no TO recipients.
    return this.toAddress;
  }

  /**
   * Sets the Attachment table to be sent
   * @param ArrayList @return void
   */
  public void setAttachmentTable( ArrayList attachmentTable )
  {
    this.attachmentTable = attachmentTable;
  }

  /**
   * Sets the BCC address to be sent
   * @param - String @return void
   */
  public void setBCCAddress( String bccAddress )
  {
    // LeadsMailListener always sets this to an empty string.
    this.bccAddress = bccAddress;
  }

  /**
   * Sets the CC address to be sent
   * @param - String @return void
   */
  public void setCCAddress( String CCAddress )
  {
    this.CCAddress = CCAddress;
  }

  public void setDate( Timestamp date)
  {
    this.date = date;
  }

  /**
   * Sets the from address to be sent
   * @param - String @return void
   */
  public void setFromAddress( String from )
  {
    this.from = from;
  }

  /**
   * Sets the mail Body to be sent
   * @param - String @return void
   */
  public void setMessageBody( String messageBody )
  {
    this.messageBody = messageBody;
  }

  /**
   * Sets the subject of the mail to be sent.
   * @param - String @return void
   */
  public void setSubject( String subject )
  {
    this.subject = subject;
  }

  /**
   * Sets the To address to be sent
   * @param - String @return void
   */
  public void setToAddress( String toAddress )
  {
    this.toAddress = toAddress;
  }

  /**
   * Overridden toString method for the debugging purposes.
   * @param - void  @return String
   */
  public String toString()
  {
    // Includes the whole message body, so the result can be long; fields that are null print as
    // "null".
    return "To="+toAddress+", From="+from+", CC="+CCAddress+", BCC="+bccAddress+", Subject="+subject+", Date="+this.date+", Message="+messageBody;
  }
}
