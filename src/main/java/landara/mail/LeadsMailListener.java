/*
 * Polls one POP3 inbox on a background thread and turns each message into a DMail that it passes
 * to LeadsMailReceiver, which decides whether the message is a duplicate, records it, and whether
 * it may be deleted. run() connects through getConnection, then calls receiveMail every ten
 * seconds. receiveMail walks the messages and hands each one to processMessage. processMessage and
 * processMultipart recurse through the MIME tree. Text parts go into the shared fields plainBody
 * and htmlBody, and other parts become DAttachment entries on the DMail. The volatile breakLoop,
 * set from another thread by setBreakLoop, is checked between waits and between messages to stop
 * all loops.
 */
package landara.mail;

import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Store;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

public class LeadsMailListener implements Runnable
{
  private LeadsMailReceiver leadsMailReceiver;
  /**
   * Volatile so that a value written by setBreakLoop on another thread is seen by the polling
   * loops; it is only read between sleeps and messages, so stopping can lag by about ten seconds.
   */
  private volatile boolean breakLoop;
  /**
   * Counts parts that arrive without a file name; it is never reset, so generated names keep
   * rising across messages, for example text1.txt, then image2.gif.
   */
  private int fileCounter;
  /**
   * htmlBody and plainBody collect the text parts of the message being processed; receiveMail sets
   * both to null before each message, and processStringObject appends to them.
   */
  private String htmlBody;
  private String plainBody;

  public LeadsMailListener(LeadsMailReceiver leadsMailReceiver)
  {
    this.leadsMailReceiver = leadsMailReceiver;
  }

    /**
     * Joins addresses with a comma and no space, so two senders give "a@x,b@y"; a null array gives
     * an empty string rather than null.
     */
    private String convertAddressToString(Address[] addresses)
  {
    StringBuffer addressBuffer = new StringBuffer();
    if( addresses != null )
    {
      for(int i=0;i<addresses.length;i++)
      {
        if(i!=0)
          addressBuffer.append(",");
        addressBuffer.append(addresses[i].toString());
      }
    }
    return addressBuffer.toString();
  }

 /**
  * Returns an open Inbox, or null if the pop3 provider is missing, breakLoop is set, or opening
  * the Inbox fails (the store is then closed); run() keeps calling until the folder it gets back
  * is open.
  */
 private POP3Folder getConnection( String host, int port, String username, String password ) throws InterruptedException
  {
    Session sess = Session.getInstance( System.getProperties(), null );
    URLName url = new URLName( "pop3", host, port, null, username, password );
    POP3Store store = null;
    POP3Folder folder = null;
    try{
      store = (POP3Store)sess.getStore(url);
    }catch( NoSuchProviderException nspe ){
      System.out.println( nspe.getMessage() );
      return null;
    }

    // Every attempt waits ten seconds first, so even a healthy server is reached only after that
    // delay.
    while( !store.isConnected() )
     {
       if( breakLoop ) return null;
       try{
         Thread.sleep(10000);
         store.connect( host, port, username, password );
       }catch( MessagingException me ){
         System.out.println( me.getMessage() );
         // A failed connect is retried once straight away; its error is dropped and the loop
         // condition checks isConnected again.
         try
         {
           store.connect( host, port, username, password );
         }
         catch (MessagingException ignore)
         {
         }
       }catch(IllegalStateException e)
       {
         e.printStackTrace();
       }
     }
     try{
       folder = (POP3Folder)store.getFolder( "Inbox" );
       folder.open( Folder.READ_WRITE );
     }catch( MessagingException me ){
       System.out.println( me.getMessage() );
       try{
         store.close();
       }catch( MessagingException ignore ){
       }
       return null;
     }catch(IllegalStateException e)
     {
       e.printStackTrace();
     }

     return folder;
  }

  /**
   * Adds the whole message as one attachment whose stream is stored unread. An unnamed part gets a
   * generated name: with counter 3 and type "application/pdf; name=x", split(";")[0] is
   * "application/pdf", which gives "application" and "pdf" and so "application3pdf", with no dot.
   */
  private void processInputStream(DMail mail,Message message)
  throws MessagingException, IOException
  {
    MimeMessage mimeMessage = (MimeMessage)message;
    String fileName = mimeMessage.getFileName();
    String contentType = mimeMessage.getContentType();

    if( fileName == null )
    {
      fileCounter++;
      if( mimeMessage.isMimeType("text/plain") )
      {
         fileName = "text"+fileCounter+".txt";
      }
      else
      if( mimeMessage.isMimeType("text/html") )
      {
         fileName = "text"+fileCounter+".html";
      }
      else
      if( mimeMessage.isMimeType("image/gif") )
      {
         fileName = "image"+fileCounter+".gif";
      }
      else
      if( mimeMessage.isMimeType("image/jpeg") )
      {
         fileName = "image"+fileCounter+".jpeg";
      }
      else
      if( contentType != null )
      {
        String []contentTypes = contentType.split(";")[ 0 ].split("/");
        fileName = contentTypes[0]+fileCounter+contentTypes[1];
      }
      else
      {
         fileName = "temp"+fileCounter;
      }
    }
    mail.getAttachmentTable().add(new DAttachment(fileName,contentType,mimeMessage.getInputStream()));
  }

  /**
   * Same naming rules as the Message overload, applied to one body part of a multipart.
   */
  private void processInputStream(DMail mail,BodyPart p)
  throws MessagingException, IOException
  {
    MimeBodyPart mimePart = (MimeBodyPart)p;
    String fileName = mimePart.getFileName();
    String contentType = mimePart.getContentType();

    if( fileName == null )
    {
      fileCounter++;
      if( mimePart.isMimeType("text/plain") )
      {
         fileName = "text"+fileCounter+".txt";
      }
      else
      if( mimePart.isMimeType("text/html") )
      {
         fileName = "text"+fileCounter+".html";
      }
      else
      if( mimePart.isMimeType("image/gif") )
      {
         fileName = "image"+fileCounter+".gif";
      }
      else
      if( mimePart.isMimeType("image/jpeg") )
      {
         fileName = "image"+fileCounter+".jpeg";
      }
      else
      if( contentType != null )
      {
        String []contentTypes = contentType.split(";")[0].split("/");
        fileName = contentTypes[0]+fileCounter+contentTypes[1];
      }
      else
      {
         fileName = "temp"+fileCounter;
      }

    }
    mail.getAttachmentTable().add(new DAttachment(fileName,contentType,mimePart.getInputStream()));
  }

  /**
   * Without a disposition, the content type picks the path: a String becomes body text, a
   * Multipart is walked, and a stream becomes an attachment. With a disposition, stream content,
   * "inline" or any value ending in "attachment" becomes an attachment, even when the content is a
   * String. Anything else is only printed.
   */
  private void processMessage( DMail mail, Message message ) throws MessagingException, IOException
  {
    Object obj = message.getContent();
    String disposition = message.getDisposition();
    if( disposition == null )
    {
      if( obj instanceof String )
      {
        processStringObject( obj.toString(), message.getContentType() );
      }
      else
      if( obj instanceof Multipart )
      {
        processMultipart(mail,(Multipart)obj);
      }
      else
      if( obj instanceof InputStream )
      {
        processInputStream(mail,message);
      }
    }
    else if((obj instanceof InputStream)||(disposition.equals(Part.INLINE))||(disposition.endsWith(Part.ATTACHMENT)))
    {
      processInputStream(mail,message);
    }
    else
    {
      System.out.println("Dont know the type "+obj );
    }
  }

  /**
   * Walks the parts in order, depth first into nested multiparts and embedded messages, so text
   * from every level is appended to the bodies in document order.
   */
  private void processMultipart(DMail mail,Multipart mp) throws IOException, MessagingException
  {
    int count = mp.getCount();
    BodyPart p;
    for( int i=0; i<count; i++ )
    {
      p = mp.getBodyPart(i);
      String disposition = p.getDisposition();
      if( disposition == null )
      {
        Object ob = p.getContent();
        if( ob instanceof String )
        {
          processStringObject( ob.toString(), p.getContentType() );
        }
        else
        if( ob instanceof Multipart )
        {
          processMultipart(mail,(Multipart)ob);
        }
        else
        if( ob instanceof InputStream )
        {
          processInputStream(mail, p );
        }
        else
        if( ob instanceof Message )
        {
          processMessage(mail,(Message)ob);
        }
        else
        {
          System.out.println("Object type not found >> "+ob);
        }
      }
      else if((disposition.equals(Part.INLINE))||(disposition.endsWith(Part.ATTACHMENT)))
      {
        processInputStream(mail,p);
      }
      else
      {
        System.out.println("No handling of Disposition type " + disposition);
      }
    }
  }

  /**
   * Any content type containing "text/html" goes to htmlBody; everything else, text/plain
   * included, goes to plainBody, and parts are concatenated with no separator.
   */
  private void processStringObject(String objectString,String contentType )throws MessagingException, IOException
  {
    if( contentType.indexOf("text/html") != -1 )
    {
      htmlBody = (htmlBody==null?objectString:(htmlBody+objectString));
    }
    else
    {
      plainBody = (plainBody==null?objectString:(plainBody+objectString));
    }

  }

 /**
  * Works in passes: each pass goes from the highest message number down to 1. Closing with expunge
  * then removes flagged messages, and the folder is reopened and counted again; passes repeat
  * while messages remain and breakLoop is unset.
  */
 private void receiveMail(Folder folder,String username,String password)
 throws InterruptedException,MessagingException
  {
    int count = folder.getMessageCount();
    System.out.println( "Total Mails "+count);

    boolean deleteMessage = false;
    // One DMail is reused for every message; clearParameters also swaps in a new attachment list,
    // so attachments from the previous message are not carried over.
    DMail mail = new DMail();
    String fromAddress = null;
    String toAddress = null;
    Timestamp sentDate = null;
    
    do{
      int index = 1;
      for( int i=count; i>0&&!breakLoop; i-- )
      {
        // handle at most 499 messages before reopening the folder
        if((index++)%500 == 0) break;
        System.out.print(" "+i);
        plainBody = null;
        htmlBody = null;
        Message message = null;
        try
        {
          message = folder.getMessage( i );
          fromAddress = convertAddressToString( message.getFrom() );
          // A mail without a Date header takes the time it is read.
          Date sent = message.getSentDate();
          sentDate = new Timestamp( sent == null ? System.currentTimeMillis() : sent.getTime() );
          // A message matching an existing sender and sent time is only flagged deleted and not
          // processed again; the flag takes effect when the folder is closed with expunge.
          deleteMessage = leadsMailReceiver.alreadyExists( fromAddress, sentDate );
           if( deleteMessage )
           {
             message.setFlag( Flags.Flag.DELETED, deleteMessage );
           }
          else
           {
            toAddress = convertAddressToString(message.getRecipients(Message.RecipientType.TO));
    
            mail.clearParameters();
            mail.setDate( sentDate );
            mail.setToAddress( toAddress );
            mail.setFromAddress( fromAddress );
            mail.setCCAddress( convertAddressToString( message.getRecipients(Message.RecipientType.CC)) );
            mail.setBCCAddress( "" );
            mail.setSubject( message.getSubject() );             
            processMessage( mail, message );
            // Plain text wins over HTML; the HTML body is used only when no plain part was found.
            if (plainBody != null)
            {
              mail.setMessageBody(plainBody);
            }
            else if (htmlBody != null)
            {
              mail.setMessageBody(htmlBody);
            }
            else
            {
              mail.setMessageBody("No Mail Content");
            }

            // Both addresses are lowercased before the lead lookup, and insertInteraction's
            // boolean result decides whether the message is deleted.
            ArrayList arrLead = leadsMailReceiver.findLead( toAddress.toLowerCase(), fromAddress.toLowerCase() );
            deleteMessage = leadsMailReceiver.insertInteraction( mail, arrLead );
            message.setFlag( Flags.Flag.DELETED, deleteMessage );
          }
        }catch( SQLException sqe )
        {
          // A failure on one message is logged and the loop goes on to the next, leaving that
          // message in the inbox.
          System.out.println( sqe.getMessage() );
          sqe.printStackTrace();
        }catch( IOException ie )
        {
          System.out.println( ie.getMessage() );
          ie.printStackTrace();
        }catch( MessagingException me )
        {
          System.out.println( me.getMessage() );
          me.printStackTrace();
        }catch(OutOfMemoryError ome)
        {
          System.out.println("OutOfMemoryError Error while receiving mails \n");
          ome.printStackTrace();
        }
      }
      // Closing with true expunges every message flagged deleted in this pass.
      folder.close(true);

      Thread.sleep( 1000 );
      folder.open( Folder.READ_WRITE );
      // Returns with the folder open; run() then closes it.
      if( breakLoop ) return;
      count = folder.getMessageCount();
      System.out.println( "Total count="+count);
    }while(count>0);
  }

  /**
   * The outer loop waits, connects, and then runs an inner loop that reopens the folder if needed,
   * receives, and closes it with expunge every ten seconds. A MessagingException keeps the inner
   * loop going. Any other exception, including one thrown by the close calls inside the inner
   * catches, reaches the outer catch. That catch closes the folder and store and sets folder to
   * null, so the next outer pass reconnects.
   */
  public void run()
  {
    System.out.println("+++++++++++++++++++ Leads Mail Listener Thread started +++++++++++++++++++++++++++++");
    int port = this.leadsMailReceiver.getPort();
    String host = this.leadsMailReceiver.getHostName();
    String username = this.leadsMailReceiver.getUserName();
    String password = this.leadsMailReceiver.getPassword();

    POP3Folder folder = null;
    while( !breakLoop )
    {
      try
      {
        Thread.sleep( 10000 );
        while( ( folder==null || !folder.isOpen() ) && !breakLoop )
        {
          folder = getConnection( host, port, username, password );
        }
        while( !breakLoop )
        {
          //check for folder being closed
          try
          {
            Thread.sleep( 10000 );
            if(!folder.isOpen())
            {
              folder.open(POP3Folder.READ_WRITE);
            }
            receiveMail(folder,username,password);
            folder.close(true);
          }catch( MessagingException me )
          {
            System.out.println( me.getMessage() );
          }catch(IllegalStateException e)
          {
            System.out.println(e.getMessage());
            folder.close(true);
          }catch(InterruptedException e1)
          {
            System.out.println(e1.getMessage());
            folder.close(true);
          }
        }
      }catch( Exception e )
      {
        try
        {
          if(folder!=null)
          {
            folder.close(true);
            folder.getStore().close();
          }
        }
        catch (MessagingException ignore)
        {
        }
        folder = null;
        System.out.println( e.getMessage() );
        e.printStackTrace();
      }

    }
    System.out.println("\n+++++++++++++++++++ Leads Mail Listener Thread finished +++++++++++++++++++++++++++++");
  }
  /**
   * Passing true asks every loop to stop at its next check; the thread then prints its finish line
   * and ends.
   */
  public void setBreakLoop( boolean breakValue )
  {
    this.breakLoop = breakValue;
  }
}
