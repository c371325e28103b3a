package unnamed;

import com.alibaba.sdk.android.oss.common.LogThreadPoolManager;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class MessageQueueRejectHandler implements RejectedExecutionHandler {
    public final LogThreadPoolManager manager;

    public MessageQueueRejectHandler(LogThreadPoolManager manager) {
        this.manager = manager;
    }
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // Drop the oldest queued task when the queue is full, then queue the rejected one
        if(manager.mTaskQueue.size() >= 200){
            // Keeps mTaskQueue at 200 entries under single-threaded use. The rejected task goes to
            // mTaskQueue, not back to the executor.
            manager.mTaskQueue.poll();
        }
        manager.mTaskQueue.offer(runnable);
    }
}
