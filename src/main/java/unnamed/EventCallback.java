package unnamed;

import javax.mail.event.MailEvent;
import java.util.EventListener;

/**
 * 事件回调接口
 */
public interface EventCallback extends EventListener {
    /**
     * 回调方法
     *
     * @param event 对应事件
     */
    void onEvent(MailEvent event);
}
