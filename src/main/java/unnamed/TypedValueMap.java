package unnamed;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.search.StringTerm;

public abstract class TypedValueMap extends StringTerm
{
  public static final long serialVersionUID = 3086821234204980368L;

  protected TypedValueMap(String pattern)
  {
    super(pattern);
  }

  public boolean matches(Address paramElement)
  {
    if ((paramElement instanceof InternetAddress))
    {
      String str = ((InternetAddress)paramElement).toUnicodeString();
      return super.match(str);
    }

    return super.match(paramElement.toString());
  }

  public boolean equals(Object paramObject)
  {
    if (!(paramObject instanceof TypedValueMap)) {
      return false;
    }

    return super.equals(paramObject);
  }
}
