/*
 * Base mail search term that matches an address against the term's string pattern. It uses the
 * Unicode form for internet addresses and toString for any other address. Equality requires the
 * other object to be of this type and then defers to StringTerm's comparison.
 */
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

  public boolean matches(Address address)
  {
    if ((address instanceof InternetAddress))
    {
      return super.match(((InternetAddress)address).toUnicodeString());
    }

    return super.match(address.toString());
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof TypedValueMap)) {
      return false;
    }

    return super.equals(obj);
  }
}
