package landara.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * This class is used to provide the username and password of the Mail Server
 */

public class DAuthenticator extends Authenticator
{
  private String user = null;
  private String pwd = null;
  
  public DAuthenticator(String user,String pwd)
  {
    this.user = user;
    this.pwd = pwd;
  }
  
  /**
   * Called by JavaMail when a server asks for credentials; always returns the pair given to the
   * constructor.
   */
  protected PasswordAuthentication getPasswordAuthentication()
  {
    return new PasswordAuthentication(user,pwd);
  }
  
}
