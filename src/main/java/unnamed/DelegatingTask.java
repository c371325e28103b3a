/*
 * Acts as an AsyncTaskBase whose execute step only tells the owning Worker's outer Session
 * listener that the session changed.
 */
package unnamed;

public class DelegatingTask extends AsyncTaskBase {

    public final Session.Worker owner;

    public DelegatingTask(Session.Worker owner, String url, Object... params) {
        super(url, params);
        this.owner = owner;
    }

    @Override
    public void execute() {
        Session outer = owner.outer;
        outer.listener.onChanged(outer);
    }
}
