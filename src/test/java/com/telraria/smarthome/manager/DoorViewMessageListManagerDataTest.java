/*
 * Stores five door-view messages through DoorViewMessageListManager and resets its singleton so
 * that a fresh manager loads them from the database. It then pages them two at a time and checks
 * read state, selection and deletion. Start times run from 1000 to 5000, so the newest is 5000.
 */
package com.telraria.smarthome.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.DoorViewMessageDao;
import com.telraria.smarthome.db.bean.DoorViewMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class DoorViewMessageListManagerDataTest {

    /** A door-view call is stored, then DoorViewMessageActivity pages it in from the newest end. */
    @Test
    public void doorViewMessagesAreStoredAndPagedFromTheNewest() {
        DoorViewMessageListManager manager = DoorViewMessageListManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 5; i++) {
            manager.addMessage(new DoorViewMessage(i * 1000L, "D00000000001", "v" + i + ".data"));
        }
        // the activity opens with a fresh manager over the stored rows
        DoorViewMessageListManager.__instance = null;
        // The manager built here knows the stored total but shows no rows until queryMessage loads
        // a page.
        manager = DoorViewMessageListManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(5, manager.getTotalMessageCount());
        assertEquals(0, manager.getTotalShowingMessageCount());
        assertTrue(manager.isHasMoreMessage());

        manager.queryMessage(2);
        assertEquals(2, manager.getTotalShowingMessageCount());
        // The first page holds 4000 and 5000, and index 0 being 4000 shows that a page is kept
        // oldest first.
        assertEquals(4000L, manager.getDoorViewMessage().get(0).getVideoStartTime());
        manager.queryMessage(2);
        assertEquals(4, manager.getTotalShowingMessageCount());
        assertTrue(manager.isHasMoreMessage());
        // Only one row remains after four, so this page adds one and the end is reached; a further
        // call adds none.
        manager.queryMessage(2);
        assertEquals(5, manager.getTotalShowingMessageCount());
        assertFalse(manager.isHasMoreMessage());
        manager.queryMessage(2);
        assertEquals(5, manager.getTotalShowingMessageCount());

        DoorViewMessageDao dao = manager.mDoorViewMessageDao;
        assertEquals(5, dao.getUnreadMessagesCount());
        // Index 4 is the last of the five loaded rows, and marking it read drops the unread count
        // from 5 to 4.
        manager.setMessageRead(manager.getDoorViewMessage().get(4));
        assertEquals(4, dao.getUnreadMessagesCount());
        manager.setMessageSelected(manager.getDoorViewMessage().get(0).getId(), true);
        manager.deleteSelectedMessage();
        assertEquals(4, manager.getTotalMessageCount());
        assertEquals(4, manager.getTotalShowingMessageCount());
    }
}
