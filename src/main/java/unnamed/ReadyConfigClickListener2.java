/*
 * Any click on its dialog, whichever button, calls readyConfig on the fragment held by the given
 * WifiConfigClickListener.
 */
package unnamed;

import android.content.DialogInterface;

public class ReadyConfigClickListener2 implements android.content.DialogInterface.OnClickListener {

	public final WifiConfigClickListener host;
	
	public ReadyConfigClickListener2(WifiConfigClickListener host) {
		this.host = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.host.fragment.readyConfig();
	}

}
