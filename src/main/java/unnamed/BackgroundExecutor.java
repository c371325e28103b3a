/*
 * Wraps one single-thread executor, so submitted tasks run one at a time, in submission order.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

	public ExecutorService executor = null;
	public BackgroundExecutor() {
		executor = Executors.newSingleThreadExecutor();
	}
	
}
