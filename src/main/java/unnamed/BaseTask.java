/*
 * Empty abstract base for Runnable tasks; it adds no members.
 */
package unnamed;

public abstract class BaseTask implements Runnable {
}
