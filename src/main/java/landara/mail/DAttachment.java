package landara.mail;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds one attachment's name, content type and stream. The stream is stored as given and is never
 * read or closed here.
 */
public class DAttachment {

  /**
   * <code> name </code> represents the name of the attachment.
   */
  private String              name;

  private String            contentType;
  private InputStream       stream = null;

  public DAttachment() {

  }

  /**
   * Constructor to initialize the instance for this class
   * <code> DAttachment </code>
   * @param fileName
   */
  public DAttachment(String fileName, String contentType, InputStream stream) {

    this.name = fileName;
    this.contentType=contentType;
    this.stream = stream;
  }

  public String getContentType() {
    return this.contentType;
  }

  /**
   * Returns the name of the attachment.
   * @return <code> String </code>
   */
  public String getName() {
    return this.name;
  }

  public InputStream getStream() {
    return this.stream;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;

  }

  /**
   * Method to take file name as input and assign it to the name field.
   * @param fileName
   */
  public void setName(String fileName) {
    this.name = fileName;
  }

  public void setStream(InputStream stream) {
    this.stream = stream;
  }
  
  public String toString() {
    try {
      // Size is what available() reports, which may be less than the full length of the
      // attachment.
      return "Name=" + this.name + " Content Type=" + this.contentType + " Size="
          + this.stream.available();
    } catch (IOException | NullPointerException e) {
      // Falls back to leaving out the size when there is no stream or it cannot report it.
      return "Name=" + this.name + " Content Type=" + this.contentType;
    }
  }

}
