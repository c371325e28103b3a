/*
 * Stand-in for the WeChat OpenSDK API interface used for paying (a billing service, not
 * rebuilt); WechatApiImpl is the only implementation.
 */
package unnamed;

public interface IWechatApi {
    boolean registerApp(String appId);

    boolean sendReq(PayRequest request);

    void flush();
}
