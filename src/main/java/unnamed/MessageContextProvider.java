package unnamed;

/**
 * 消息处理
 *
 */
public interface MessageContextProvider {
    SessionFinder getMessageContext();
}
