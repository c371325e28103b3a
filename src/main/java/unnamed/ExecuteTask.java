/*
 * Async task that sends an error code for a given index through the owner's writer. If writing
 * throws an IOException, the owner's static failure handler is called instead. The response name
 * and object array pass unchanged to the base class.
 */
package unnamed;

import java.io.IOException;

public class ExecuteTask extends AsyncTaskBase {

	public final TaskOwner owner;
	public final int index;
	public final ErrorCode target;
	
	public ExecuteTask(TaskOwner owner, String responseSimName, 
			Object[] objects, int index, ErrorCode target) {
		super(responseSimName, objects);
		this.owner = owner;
		this.index = index;
		this.target = target;
	}
	
	@Override
	public void execute() {
		try {
			owner.writer.sendError(index, target);
		} catch (IOException e) {
			TaskOwner.handleFailure(owner);
		}
	}

}
