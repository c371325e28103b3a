/*
 * Gives each thread its own ArrayList, created on first use with capacity ten.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 线程本地变量
 */
public final class ListThreadLocal extends ThreadLocal {
  
  @Override
  public Object initialValue() {
     return new ArrayList(10);
  }
}
