package unnamed;

public class ServerException extends AppException {

	public static final long serialVersionUID = 3544393617029607478L;
	public ServerException(String message) {
		super(message);
	}
}
