/*
 * Gives empty start, end and cancel callbacks of AnimatorBase.AnimatorListener, so subclasses
 * override only the ones they need.
 */
package unnamed;

public abstract class TaskListenerAdapter implements AnimatorBase.AnimatorListener {

    @Override
    public void onAnimationStart(AnimatorBase animation) {
    }

    @Override
    public void onAnimationEnd(AnimatorBase animation) {
    }

    @Override
    public void onAnimationCancel(AnimatorBase animation) {
    }
}
