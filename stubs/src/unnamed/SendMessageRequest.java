/*
 * Stand-in for the WeChat OpenSDK request that sends a message to WeChat (type 2, the type
 * WXEntryActivity reads in the answer), a sign-in/share service's type: the title and
 * description the app shares.
 */
package unnamed;

public class SendMessageRequest extends RequestMessage {
    public String title;
    public String description;

    @Override
    public int getType() {
        return 2;
    }

    /** WeChat has something to show: a title or a description. */
    @Override
    public boolean checkArgs() {
        return title != null || description != null;
    }
}
