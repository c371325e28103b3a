/*
 * Parses one address from an IMAP response in the form (name route mailbox host) and builds its
 * address text. A NIL host opens a group named by the mailbox, and members are read by recursing
 * into this constructor until an unnamed group marker closes it or the next byte ends the list.
 */
package unnamed;

import com.sun.mail.iap.ParsingException;
import com.sun.mail.iap.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MailAddress
  extends AddressBase
{
  public static final long serialVersionUID = -3835822029483122232L;
  public boolean group = false;
  public String groupName;
  public AddressBase[] members;
  
  
  public MailAddress(Response response)
    throws ParsingException
  {
    response.skipSpaces();
    
    if (response.readByte() != 40) {
      throw new ParsingException("ADDRESS parse error");
    }
    
    this.encodedPersonal = response.readString();
    // The second field, the route, is read and then discarded.
    response.readString();
    String mailbox = response.readString();
    String host = response.readString();
    
    response.skipSpaces();
    
    if (!response.isNextNonSpace(')')) {
      throw new ParsingException("ADDRESS parse error");
    }
    // a missing host marks the start of a group; the mailbox holds the group name
    if (host == null)
    {
      this.group = true;
      this.groupName = mailbox;
      // An unnamed group is the end marker and returns here with no address or members; the
      // caller's loop stops when it sees one.
      if (this.groupName == null) {
        return;
      }
      StringBuilder builder = new StringBuilder();
      builder.append(this.groupName).append(':');
      

      ArrayList memberList = new ArrayList();
      while (response.peekByte() != 41)
      {
        MailAddress member = new MailAddress(response);
        
        // a group without a name closes the group
        if ((member.group) && (member.groupName == null))
        {
          break;
        }
        
        if (memberList.size() != 0) {
          builder.append(',');
        }
        String text = member.address;
        if (text == null) { text = "";
        }
        if ((member.personal == null) && (member.encodedPersonal != null)) {
          try
          {
            member.personal = MimeUtil.decodeText(member.encodedPersonal, null, null, true);
          } catch (UnsupportedEncodingException ignored) {}
        }
        if (member.personal != null) {
          // With a personal name the member text becomes name <address>; without one, an address
          // holding any listed special character is wrapped as <address>.
          text = quotePhrase(member.personal) + " <" + text + ">";


        }
        else if ((!member.group) && (member.address != null) && (AddressBase.indexOfAny(member.address, "()<>,;:\\\"[]", 0) >= 0))
        {


          text = "<" + text + ">";
        }
        builder.append(text);
        memberList.add(member);
      }
      // For example, members a@b and c@d in group team give team:a@b,c@d;.
      this.address = builder.append(';').toString();
      this.members = ((AddressBase[])memberList.toArray(new MailAddress[memberList.size()]));
    }
    else if ((mailbox == null) || (mailbox.length() == 0)) {
      // With no mailbox the host alone is the address; with an empty host the mailbox alone is
      // used, and otherwise they join as mailbox@host.
      this.address = host;
    } else if (host.length() == 0) {
      this.address = mailbox;
    } else {
      this.address = mailbox + "@" + host;
    }
  }
  
  @Override
  public boolean isGroup()
  {
    return this.group;
  }
  
  @Override
  public AddressBase[] getMembers(boolean strict)
  {
    if (this.members == null) {
      return null;
    }
    // The array clone is shallow, so callers can replace entries without changing this object's
    // array; strict is not used.
    return (AddressBase[])this.members.clone();
  }
}
