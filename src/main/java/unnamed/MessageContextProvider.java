/*
 * Supplies a javax.mail message context to code that needs one.
 */
package unnamed;

import javax.mail.MessageContext;

/**
 * 消息处理
 *
 */
public interface MessageContextProvider {
    MessageContext getMessageContext();
}
