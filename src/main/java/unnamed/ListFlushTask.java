/*
 * Runs ServiceManager.processItems with the owner, list, offset and reverse flag, then empties the
 * list if clearAfter was set. The stored reference is the caller's own list, so clearing it
 * empties the caller's list too.
 */
package unnamed;

import java.util.List;

public class ListFlushTask implements Runnable {
   public final ServiceManager owner;
	public final List items;
   public final int offset;
	public final boolean reverse;
	public final boolean clearAfter;
	
	public ListFlushTask(final ServiceManager owner, final List items, final int offset, final boolean reverse, final boolean clearAfter) {
      this.owner = owner;
		this.items = items;
      this.offset = offset;
		this.reverse = reverse;
		this.clearAfter = clearAfter;
	}
	
	@Override
	public void run() {
      ServiceManager.processItems(this.owner, this.items, this.offset, this.reverse);
		if (this.clearAfter) {
			this.items.clear();
		}
	}
}
