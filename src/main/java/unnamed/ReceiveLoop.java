/*
 * Receives UDP unicast packets through the library for as long as RecvEnable is set, and parses
 * each packet that arrives. A receive error is printed and the loop goes on; a parse error ends
 * the loop.
 */
package unnamed;

import android.util.Log;

import com.realtek.simpleconfiglib.SCLibrary;

// 用于循环接收返回的包
public class ReceiveLoop implements Runnable {
    public final SCLibrary library;


    public ReceiveLoop(SCLibrary library) {
        this.library = library;
    }


    @Override
    public void run() {
        // The flag is checked only between receives, so clearing it stops the loop once the
        // current receive returns.
        while (this.library.RecvEnable) {
            boolean packet = false;
            try {
                packet = library.SCNetOps.UDPUnicastRecv();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packet/*a packet was received*/) {
                try {
                    library.RtkSCParseResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SCLibrary", "Parse Result Error");
                    // A parse failure stops all further receiving, even while RecvEnable is still
                    // true.
                    break;
                }
            }
        }
    }
}
