/*
 * Declares the operations of a MIME-style message part. These cover plain-text or typed content, a
 * Multipart body, a javax.activation DataHandler, named headers, the file name, the size, a MIME
 * type test and reading or writing the part as a stream. Only the contract is given here.
 */
package unnamed;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface Element {
  public abstract void setText(String text);

  public abstract void setDataHandler(DataHandler dataHandler);

  public abstract DataHandler getDataHandler() throws MessagingException;

  public abstract void setContent(Object content, String type);

  public abstract void setContent(Multipart multipart);

  public abstract Object getContent() throws IOException, MessagingException;

  public abstract boolean isMimeType(String mimeType);

  public abstract String getContentType();

  public abstract String getFileName() throws MessagingException;

  /**
   * setFileName declares AppException2 rather than MessagingException. The other setters and
   * writeTo declare no checked exception.
   */
  public abstract void setFileName(String name) throws AppException2;

  public abstract int getSize() throws MessagingException;

  public abstract String[] getHeader(String name) throws MessagingException;

  public abstract void setHeader(String name, String value);

  public abstract void removeHeader(String name);

  public abstract InputStream getInputStream() throws MessagingException;

  public abstract void writeTo(OutputStream os);
}
