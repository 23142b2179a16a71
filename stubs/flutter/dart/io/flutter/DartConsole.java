// Stand-in for the app's Dart side, on a console. Under Robolectric, which hosts Android here, it
// starts the identity service stand-in, launches MainActivity as a phone would, then reads one
// channel call a line from standard input (channel name, method, JSON arguments), sends it over the
// messenger and prints the reply, every call that the app makes back on any channel and each toast
// that it shows. It ends at the end of its input.
package io.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import identity.IdentityService;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import ru.torvifen.pridalia_transport.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DartConsole {
  /** After a call, the app's answers are awaited until nothing has come for this long. */
  private static final long QUIET_MILLIS = 1000;

  private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
  private long lastOutput;
  private Toast lastToast;

  public static void main(String[] args) {
    Result result = new JUnitCore().run(DartConsole.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    IdentityService identity = new IdentityService(0);
    print("identity service at " + identity.getUrl() + " : give it to init as serverUrls");
    // A phone has its ANDROID_ID from the first boot, which Robolectric leaves unset
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    messenger.setDartSide((channel, call) ->
        print("call: " + channel + " " + call.method + " " + json.toJson(call.arguments)));
    print("ready: one call a line, as channel method {json arguments}");
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = input.readLine()) != null; ) {
      String[] parts = line.trim().split("\\s+", 3);
      if (parts.length < 2) {
        continue;
      }
      try {
        Object arguments = parts.length > 2 ? json.fromJson(parts[2]) : null;
        messenger.send(parts[0], new MethodCall(parts[1], arguments), new MethodChannel.Result() {
          @Override
          public void success(Object result) {
            print("reply: " + json.toJson(result));
          }

          @Override
          public void error(String errorCode, String errorMessage, Object errorDetails) {
            print("reply: error " + errorCode + " " + errorMessage);
          }

          @Override
          public void notImplemented() {
            print("reply: notImplemented");
          }
        });
      } catch (Exception e) {
        print("bad line: " + e);
      }
      settle();
    }
    identity.stop();
  }

  /** Runs the main looper, where the app's network answers arrive, until the app falls quiet. */
  private void settle() throws InterruptedException {
    lastOutput = System.currentTimeMillis();
    while (System.currentTimeMillis() - lastOutput < QUIET_MILLIS) {
      shadowOf(Looper.getMainLooper()).idle();
      if (ShadowToast.getLatestToast() != lastToast) {
        lastToast = ShadowToast.getLatestToast();
        print("toast: " + ShadowToast.getTextOfLatestToast());
      }
      Thread.sleep(20);
    }
  }

  private void print(String line) {
    System.out.println(line);
    lastOutput = System.currentTimeMillis();
  }
}
