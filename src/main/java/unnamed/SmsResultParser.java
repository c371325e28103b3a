/*
 * Turns smsto/mmsto text, with an all-lower or all-upper prefix, into an SMS payload of number and
 * body; any other text yields null.
 */
package unnamed;

public final class SmsResultParser extends ResponseParser {
  
  @Override
  public Payload tryParse(Result result) {
     String text = ResponseParser.stripBom(result);
      SmsPayload parsed = null;
     String body;
     if(!text.startsWith("smsto:") && !text.startsWith("SMSTO:") && !text.startsWith("mmsto:") && !text.startsWith("MMSTO:")) {
        body = null;
     } else {
        // Each accepted prefix is six characters long.
        text = text.substring(6);
        // ':' separates the number from the message body
        int colonIndex = text.indexOf(58);
        // e.g. smsto:123:hi gives number 123 and body hi; without a colon the body stays null.
        if(colonIndex >= 0) {
           body = text.substring(colonIndex + 1);
           text = text.substring(0, colonIndex);
        } else {
           body = null;
        }

        parsed = new SmsPayload(text, (String)null, (String)null, body);
     }

     return parsed;
  }
}
