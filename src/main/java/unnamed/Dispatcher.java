package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Policy on when async requests are executed.
 */
public final class Dispatcher {
  /**
   * Both limits are read by promoteCalls; only maxRequests is range-checked, by setMaxRequests.
   */
  public int maxRequests = 64;
  public int maxRequestsPerHost = 5;
  public Runnable idleCallback;

  /** Executes calls. Created lazily. */
  public ExecutorService executorService;

  /** Ready async calls in the order they'll be run. */
  public final Deque<HttpCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();

  /** Running asynchronous calls. */
  public final Deque<HttpCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

  /** Running synchronous calls. */
  public final Deque<HttpCall> runningSyncCalls = new ArrayDeque<>();

  /**
   * No core threads plus a SynchronousQueue means each execute reuses an idle thread or starts a
   * new one; idle threads exit after 60 seconds. Concurrency is bounded by maxRequests, not by the
   * pool.
   */
  public synchronized ExecutorService getExecutorService() {
    if (executorService == null) {
      executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
    }
    return executorService;
  }

  /**
   * Set the maximum number of requests to execute concurrently. Above this requests queue in
   * memory, waiting for the running calls to complete.
   * <p>
   * <p>If more than {@code maxRequests} requests are in flight when this is invoked, those requests
   * will remain in flight.
   */
  public synchronized void setMaxRequests(int maxRequests) {
    if (maxRequests < 1) {
      throw new IllegalArgumentException("max < 1: " + maxRequests);
    }
    this.maxRequests = maxRequests;
    // Raising the limit may start queued calls immediately.
    promoteCalls();
  }

  /** Marks a synchronous call as in-flight. */
  public synchronized void executed(HttpCall call) {
    runningSyncCalls.add(call);
  }

  /** Removes a finished call and runs the idle callback once no calls are running. */
  public final <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
    // Counts and callback are read under the lock, but the callback runs after the lock is
    // released.
    int runningCallsCount;
    Runnable idleCallback;
    synchronized (this) {
      // Finishing a call twice, or one never added, throws AssertionError.
      if (!calls.remove(call)) {
        throw new AssertionError("Call wasn't in-flight!");
      }
      if (promoteCalls) {
        promoteCalls();
      }
      runningCallsCount = runningCallsCount();
      idleCallback = this.idleCallback;
    }

    if (runningCallsCount == 0 && idleCallback != null) {
      idleCallback.run();
    }
  }

  public synchronized int runningCallsCount() {
    return runningAsyncCalls.size() + runningSyncCalls.size();
  }

  /**
   * Not synchronized itself; callers must hold this dispatcher's lock, as every caller here does.
   */
  public final void promoteCalls() {
    if (runningAsyncCalls.size() >= maxRequests)
      return; // Already running max capacity.
    if (readyAsyncCalls.isEmpty())
      return; // No ready calls to promote.

    // Calls are scanned in queue order; a call whose host is at its limit is skipped and does not
    // hold back later calls for other hosts.
    for (Iterator<HttpCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
      HttpCall.AsyncCall call = i.next();

      // Count the running calls that share a host with this call
      int runningCallsForHost = 0;
      for (HttpCall.AsyncCall c : runningAsyncCalls) {
        // Running calls marked exemptFromHostLimit are not counted. Example: with 5 running on one
        // host, a sixth waits while calls to other hosts start.
        if (!c.call.exemptFromHostLimit && c.host().equals(call.host())) runningCallsForHost++;
      }

      if (runningCallsForHost < maxRequestsPerHost) {
        i.remove();
        runningAsyncCalls.add(call);
        getExecutorService().execute(call);
      }

      if (runningAsyncCalls.size() >= maxRequests)
        return; // Reached max capacity.
    }
  }
}
