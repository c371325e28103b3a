package unnamed;

import java.util.Deque;
import java.util.concurrent.BlockingQueue;

/**
 * Combines BlockingQueue with Deque and adds no members of its own.
 */
public interface ChannelQueue<E> extends BlockingQueue<E>, Deque<E> {}
