/*
 * Finds the mail Session for a message part by walking up from the given part to its enclosing
 * Message. It returns that message's session, or null when no message is reached.
 */
package unnamed;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;

public class SessionFinder
{
	public Part start;
	
	public SessionFinder(Part aElement)
	{
		this.start = aElement;
	}
	
	public Session findSession()
	{
		Message mailMessage = null;
		try
		{
			Part aElement = this.start;
			// Walk up the element tree until a message is found
			while(aElement!=null)
			{
				if(aElement instanceof Message)
				{
					mailMessage = (Message)aElement;
					break;
				}
				// Each step goes from a body part to its containing multipart and then to that
				// multipart's own part. A part that is neither a Message nor a BodyPart throws
				// ClassCastException, which is caught and yields null.
				Multipart parent = ((BodyPart)aElement).getParent();
				if(parent == null)
				{
					break;
				}
				// A multipart with no parent part ends the loop here with no message found.
				aElement = parent.getParent();
			}
		}
		catch(ClassCastException elementException) {}
		if(mailMessage != null)
		{
			return mailMessage.getSession();
		}
		return null;
	}
}
