package unnamed;

import javax.mail.Message;
import java.io.Serializable;

/**
 * 过滤规则
 */

public abstract class FilterRule implements Serializable
{
    /**
     * Fixed so serialized rules stay readable after the class changes.
     */
    public static final long serialVersionUID = -6652358452205992789L;

    /**
     * 规则是否符合
     * @param mailMessage 消息
     * @return 是否通过
     */
    public abstract boolean match(Message mailMessage);
}
