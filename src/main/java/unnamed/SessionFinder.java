package unnamed;

public class SessionFinder
{
	public Element start;
	
	public SessionFinder(Element aElement)
	{
		this.start = aElement;
	}
	
	public Session findSession()
	{
		MailMessage mailMessage = null;
		try
		{
			Element aElement = this.start;
			// Walk up the element tree until a message is found
			while(aElement!=null)
			{
				if(aElement instanceof MailMessage)
				{
					mailMessage = (MailMessage)aElement;
					break;
				}
				ElementContainer parent = ((ChildElement)aElement).getParent();
				if(parent == null)
				{
					break;
				}
				aElement = parent.getOwner();
			}
		}
		catch(ElementException elementException) {}
		if(mailMessage != null)
		{
			return mailMessage.getSession();
		}
		return null;
	}
}
