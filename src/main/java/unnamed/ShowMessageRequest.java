/*
 * The constructor reads the base request fields, lang and country, then builds a MediaMessage from
 * "_wxobject_" keys. Its inner media object is made by reflection from a class name moved into the
 * com.tencent.mm.opensdk.modelmsg package. checkArgs defers to the media message, getType is fixed
 * at 4, and toBundle writes everything back into one bundle.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

/**
 * 显示消息请求，从 Bundle 读取并写回语言、国家和媒体消息
 */
public class ShowMessageRequest extends RequestMessage {

    public String  lang;
    public String  country;


    /** 需要显示的消息 */
    public MediaMessage mediaObject;

    public ShowMessageRequest(Bundle bundle) {
        super.fromBundle(bundle);

        this.lang    = bundle.getString("_wxapi_showmessage_req_lang");
        this.country = bundle.getString("_wxapi_showmessage_req_country");

            // A MediaMessage is always created here, so checkArgs only sees null if the field is
            // later cleared.
            mediaObject = new MediaMessage(null);
            mediaObject.sdkVer = bundle.getInt("_wxobject_sdkVer");

            mediaObject.title = bundle.getString("_wxobject_title");
            mediaObject.description = bundle.getString("_wxobject_description");
            mediaObject.thumbData = bundle.getByteArray("_wxobject_thumbdata");
            mediaObject.mediaTagName = bundle.getString("_wxobject_mediatagname");
            mediaObject.messageAction = bundle.getString("_wxobject_message_action");
            mediaObject.messageExt = bundle.getString("_wxobject_message_ext");

            // 把旧的类路径换成当前包下的类名
            String identifier = bundle.getString("_wxobject_identifier_");
            Log.i("MicroMsg.SDK.WXMediaMessage", "pathOldToNew, oldPath = " + identifier);
            if (identifier != null && identifier.length() != 0) {
                // Example: "a.b.WXTextObject" has its last dot before "WXTextObject", and
                // substring keeps that dot, giving "com.tencent.mm.opensdk.modelmsg.WXTextObject".
                // A name with no dot is logged and left as it is.
                int pos = identifier.lastIndexOf('.');
                if (pos != -1) {
                    identifier = "com.tencent.mm.opensdk.modelmsg" + identifier.substring(pos);
                } else {
                    Log.e("MicroMsg.SDK.WXMediaMessage", "pathOldToNew fail, invalid pos, oldPath = " + identifier);
                }
            } else {
                Log.e("MicroMsg.SDK.WXMediaMessage", "pathOldToNew fail, oldPath is null");
            }

            // A name that could not be rewritten is still tried; only a null or empty name skips
            // the load.
            if (identifier != null && identifier.length() > 0) {
                try {
                    // The class needs a public no-argument constructor and must be a MediaObject.
                    // Any exception is logged: if creating or casting fails, nothing is assigned,
                    // but if fromBundle fails, the object stays assigned though only partly
                    // filled.
                    mediaObject.mediaObject = (MediaMessage.MediaObject) Class.forName(identifier).newInstance();
                    mediaObject.mediaObject.fromBundle(bundle);
                } catch (Exception e) {
                    Log.e("MicroMsg.SDK.WXMediaMessage",
                            "get media object from bundle failed: unknown ident " + identifier + ", ex = " + e.getMessage());
                }
            }
    }

    @Override
    public boolean checkArgs() {
        if (mediaObject == null) {
            return false;
        }
        // A null media message fails the check; otherwise its own checks decide.
        return mediaObject.checkArgs();
    }

    @Override
    public int getType() {
        // The request type is a fixed constant, 4.
        return 4;
    }

    @Override
    public void toBundle(Bundle bundle) {
        // The media fields and the base request fields go into a fresh bundle. It is copied in
        // after lang and country, so on any key clash its values replace those.
        Bundle msgbundle_temp = ByteUtil.toBundle(mediaObject);

        super.toBundle(msgbundle_temp);

        bundle.putString("_wxapi_showmessage_req_lang", lang);
        bundle.putString("_wxapi_showmessage_req_country", country);
        bundle.putAll(msgbundle_temp);

    }
}
