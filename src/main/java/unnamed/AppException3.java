/*
 * Checked exception that only carries a detail message to Exception's constructor.
 */
package unnamed;

public class AppException3 extends Exception {
    public static final long serialVersionUID = 3545800974716581680L;

    public AppException3(String detailMessage) {
        super(detailMessage);
    }
}
