/*
 * Robolectric tests for the alarm screen, driven by Notify.alarm with a doorbell device and a
 * press message that MessagesTestFixtures stores. Notify.alarm starts an activity, and the shadow
 * application records its intent. Each test builds AlarmActivity from that same intent so its
 * extras reach the screen. The first test checks the shown text, the picture and the ringing
 * service, then the service stop when the screen is cleared. The second test delivers a second
 * bell's alarm to the open screen, with that bell's entry in AppContext.alarmingType set.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.constant.EnumAlarmingEventType;
import com.telraria.smarthome.common.Notify;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Alarm: a doorbell picture message rings and shows the alarm screen; "I know" stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmActivityTest {
    /**
     * Action both the started and the stopped service intent must carry, so starting and stopping
     * the ring refer to the same service action.
     */
    private static final String ALARM_ALERT = "com.telraria.smarthome.common.ALARM_ALERT";

    @Test
    public void pictureMessageShowsDeviceAndEventAndIKnowStopsTheRing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The serial also starts the topic passed to Notify.alarm below, and the screen is
        // expected to show this serial.
        Deviceinfo bell = MessagesTestFixtures.device("Front door", "B00000000007", EnumDeviceType.DOOR_BELL);
        File picture = MessagesTestFixtures.writeFile(MessagesTestFixtures.dir(), "press.jpg",
                MessagesTestFixtures.jpeg(Color.BLUE));
        MessageAbstract press = MessagesTestFixtures.press(bell, System.currentTimeMillis(),
                picture.getAbsolutePath(), null);

        // getNextStartedActivity consumes the recorded intent, so any later call sees only newer
        // starts.
        Notify.alarm(app, "B00000000007/picture", press.getId());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());

        // setup runs create, start and resume before the views are read.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
        assertEquals("Front door", alarm.deviceView.getText().toString());
        assertEquals("B00000000007", alarm.serialNoView.getText().toString());
        // No alarming type is set for this serial here, so the button reads message_come; the
        // second test sets DOOR_OPEN_EVENT and gets another text.
        assertEquals(app.getString(R.string.message_come), alarm.quitButton.getText().toString());
        assertNotNull(alarm.alarmPhotoView.getDrawable());
        // By the time the screen is set up, a service with the alarm action has been started.
        assertEquals(ALARM_ALERT, shadowOf(app).getNextStartedService().getAction());

        alarm.clearButton.performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ALARM_ALERT, stopped.getAction());
        // Clearing both stops the ring and closes the screen.
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void alarmOfAnotherBellWhileOpenShowsThatBellsEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Deviceinfo front = MessagesTestFixtures.device("Front door", "B00000000007", EnumDeviceType.DOOR_BELL);
        Deviceinfo back = MessagesTestFixtures.device("Back door", "B00000000008", EnumDeviceType.DOOR_BELL);
        long now = System.currentTimeMillis();
        // No picture path is given, since this test only checks texts.
        Notify.alarm(app, "B00000000007/picture", MessagesTestFixtures.press(front, now, null, null).getId());
        ActivityController<AlarmActivity> alarm = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();

        // the back door's picture marks a door-open event, then its alarm comes in
        AppContext.alarmingType.put("B00000000008", EnumAlarmingEventType.DOOR_OPEN_EVENT);
        Notify.alarm(app, "B00000000008/picture", MessagesTestFixtures.press(back, now + 1000, null, null).getId());
        alarm.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume(); // as Android delivers it

        assertEquals("Back door", alarm.get().deviceView.getText().toString());
        // DOOR_OPEN_EVENT for the second serial turns the button text into door_open_alarming
        // instead of message_come.
        assertEquals(app.getString(R.string.door_open_alarming), alarm.get().quitButton.getText().toString());
    }
}
