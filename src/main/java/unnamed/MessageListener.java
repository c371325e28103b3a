package unnamed;

/**
 * Callback for incoming request messages and their responses.
 */
public interface MessageListener {

    public void onReq(RequestMessage req);

    public void onResp(BaseResp resp);
}
