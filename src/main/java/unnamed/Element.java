package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public abstract interface Element {
  public abstract void setText(String text);

  public abstract void setDataHandler(DataHandler dataHandler);

  public abstract DataHandler getDataHandler() throws MimeException;

  public abstract void setContent(Object content, String type);

  public abstract void setContent(Container multipart);

  public abstract Object getContent() throws ContentException, MimeException;

  public abstract boolean isMimeType(String mimeType);

  public abstract String getContentType();

  public abstract String getFileName() throws ElementException;

  public abstract void setFileName(String name) throws AppException2;

  public abstract int getSize() throws ElementException;

  public abstract String[] getHeader(String name) throws ElementException;

  public abstract void setHeader(String name, String value);

  public abstract void removeHeader(String name);

  public abstract InputStream getInputStream() throws MimeException;

  public abstract void writeTo(OutputStream os);
}
