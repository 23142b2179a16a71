/*
 * Checks what MainActivity sets up besides the auth plugin: a notification channel, toast and
 * logcat channels, and teardown on destroy. Each test builds its own AppHarness, so the activity
 * starts inside the test, after whatever state the test arranges first.
 */
package ru.torvifen.pridalia_transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.torvifen.pridalia_transport.AppHarness.args;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private AppHarness app;

  @After
  public void stop() {
    app.identity.stop();
  }

  private NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Test
  public void startAttachesThePluginAndMakesASilentNotificationChannel() {
    app = new AppHarness();
    // Before init the plugin answers its own error, where a channel with no handler is notImplemented
    assertEquals("error:getAccesToken", app.auth("getAccesToken", null));
    NotificationChannel channel = notifications().getNotificationChannel("default_ruk_auto");
    assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    assertNull(channel.getSound());
  }

  @Test
  public void aSecondStartLeavesTheChannelAsItIs() {
    // This channel is made before the activity starts, and its name and low importance must stay
    // the same after start.
    notifications().createNotificationChannel(
        new NotificationChannel("default_ruk_auto", "Existing", NotificationManager.IMPORTANCE_LOW));
    app = new AppHarness();
    NotificationChannel channel = notifications().getNotificationChannel("default_ruk_auto");
    assertEquals("Existing", channel.getName());
    assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
  }

  @Test
  public void toastChannelShowsTheText() {
    app = new AppHarness();
    // showToast shows the text and answers null; other methods on that channel are notImplemented.
    assertNull(app.call("evras_ts/toast", "showToast", args("text", "Saved")));
    assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    assertEquals("notImplemented", app.call("evras_ts/toast", "hideToast", null));
  }

  @Test
  public void logcatChannelAnswersTheAppLog() {
    app = new AppHarness();
    // No looper runs between init and reading the log, so the expected line must be logged while
    // the init call itself runs.
    app.auth("init", args("client", "app", "secret", "app-secret",
        "serverUrls", new ArrayList<>(List.of(app.identity.getUrl()))));
    // The log comes as one string, with lines of the form level/tag: message.
    String log = (String) app.call("ruk.auto.logcat", "execLogcat", null);
    assertTrue(log, log.contains("D/Acme_auth: END INIT ACME CLIENT"));
    assertEquals("notImplemented", app.call("ruk.auto.logcat", "clear", null));
  }

  @Test
  public void destroyDetachesPlatformViewsAndThePlugin() {
    app = new AppHarness();
    MainActivity activity = app.controller.get();
    // After destroy, platform views are detached from JNI and the auth channel has no handler, so
    // its calls are notImplemented.
    app.controller.destroy();
    assertFalse(activity.getFlutterEngine().getPlatformViewsController().isAttachedToJNI());
    assertEquals("notImplemented", app.auth("getAccesToken", null));
  }
}
