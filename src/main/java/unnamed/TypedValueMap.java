package unnamed;

public abstract class TypedValueMap extends SearchTerm
{
  public static final long serialVersionUID = 3086821234204980368L;

  public boolean matches(Element paramElement)
  {
    if ((paramElement instanceof AddressBase))
    {
      String str = ((AddressBase)paramElement).toDisplayString();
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
