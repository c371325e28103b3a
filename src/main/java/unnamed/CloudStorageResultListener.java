/*
 * Gets object-storage credentials for the cloud-storage message tab and builds that tab's storage
 * client before reloading its list. On success it reads the endpoint, key id, secret, security
 * token and bucket from the JSON result. It uses them to build an STS credential provider, stores
 * a new OSSClient and the bucket name on the shared fragment, then calls refreshData. On failure
 * it posts message 2 with the load-fail text to the fragment's handler.
 */
package unnamed;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;

public class CloudStorageResultListener extends AccessResultListener {
  public final CloudStorageMessageFragment fragment;

  public CloudStorageResultListener(
    CloudStorageMessageFragment fragment
  ) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onResultOk(Object object) {
    super.onResultOk(object);

    String accessKeyId = "";
    String accessKeySecret = "";
    String securityToken = "";
    String OSS_ENDPOINT = "";
    // Callers must pass a JsonObject; any other type throws ClassCastException before the try
    // block is reached.
    JsonObject jsonObject = (JsonObject) object;
    try {
      OSS_ENDPOINT = jsonObject.get("endpoint").toString();
      accessKeyId = jsonObject.get("accessKey").toString();
      accessKeySecret = jsonObject.get("accessSecret").toString();
      securityToken = jsonObject.get("securityToken").toString();

      // A missing key or failing get skips every later assignment in this block, so the fragment
      // can keep its previous oss and bucketName.
      this.fragment.bucketName = jsonObject.get("bucket").toString();

      OSSStsTokenCredentialProvider credential = new OSSStsTokenCredentialProvider(
        accessKeyId,
        accessKeySecret,
        securityToken
      );
      this.fragment.oss = new OSSClient(
        this.fragment.mContext,
        OSS_ENDPOINT,
        credential
      );

    } catch (Exception exception) {
      // the data is refreshed below either way
    }

    // Runs whether or not the client was built.
    fragment.refreshData();
  }

  @Override
  public void onFail(int errorCode, String desc) {
    Log.d("AccessResultListener", desc);
    // Without a token nothing can be listed: the tab shows its load-failed state.
    super.showToast = false;
    android.os.Message msg = android.os.Message.obtain();
    // The handler receives what = 2 with the localized load-fail string as obj.
    msg.what = 2;
    msg.obj = fragment.getString(com.telraria.smarthome.R.string.load_fail);
    fragment.handler.sendMessage(msg);
  }
}
