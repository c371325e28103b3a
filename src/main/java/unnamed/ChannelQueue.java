package unnamed;

import java.util.concurrent.BlockingQueue;

/**
 * Combines BlockingQueue with QueueBase and adds no members of its own.
 */
public interface ChannelQueue<E> extends BlockingQueue<E>, QueueBase<E> {}
