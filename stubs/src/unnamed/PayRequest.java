/*
 * Stand-in for the WeChat OpenSDK pay request (PayReq), a billing service's type: the fields the
 * app fills; WechatApiImpl reads them.
 */
package unnamed;

public class PayRequest {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
