/*
 * Base for response objects that restore an error code and a transaction id from a Bundle, with
 * each subclass reporting its kind through getType.
 */
package unnamed;

import android.os.Bundle;

public abstract class BaseResp {
	public int errCode;
	public String transaction;

	public abstract int getType();

	public void readFromBundle(Bundle bundle) {
		this.errCode = bundle.getInt("_wxapi_baseresp_errcode");
		bundle.getString("_wxapi_baseresp_errstr");
		this.transaction = bundle
				.getString("_wxapi_baseresp_transaction");
		bundle.getString("_wxapi_baseresp_openId");
	}
}
