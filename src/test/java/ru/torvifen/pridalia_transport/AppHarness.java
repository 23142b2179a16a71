/*
 * Starts MainActivity under Robolectric and plays the Dart side of its messenger. send carries
 * calls into the app, and every call that the app makes to Dart is queued in order. call reads
 * only a reply given before send returns. Outcomes that follow network answers come later, and
 * await and next run the main looper until one is queued.
 */
package ru.torvifen.pridalia_transport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import identity.IdentityService;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** MainActivity started as a phone starts it, beside the identity stand-in, seen from the Dart side. */
public class AppHarness {
  public final IdentityService identity = new IdentityService(0);
  public final ActivityController<MainActivity> controller;
  private final BinaryMessenger messenger;
  private final Deque<MethodCall> calls = new ArrayDeque<>();

  public AppHarness() {
    // Set before the activity starts, so the app reads this fixed value from its first start.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "4f1d2c3b5a697887");
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    // Queues every call that the app makes to Dart, whatever its channel.
    messenger.setDartSide((channel, call) -> calls.add(call));
  }

  /**
   * Takes alternating keys and values: args("login", "a", "code", "0") gives {login=a, code=0}. An
   * odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
   * ClassCastException.
   */
  public static Map<String, Object> args(Object... keysAndValues) {
    Map<String, Object> args = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      args.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return args;
  }

  /** The reply: the value, "error:" and the error code, "notImplemented", or "no reply". */
  public Object call(String channel, String method, Object arguments) {
    // An array, so that the anonymous Result can set it; a reply that comes after send returns is
    // lost, and the caller sees no reply.
    Object[] reply = {"no reply"};
    messenger.send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
      @Override
      public void success(Object result) {
        reply[0] = result;
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply[0] = "error:" + errorCode;
      }

      @Override
      public void notImplemented() {
        reply[0] = "notImplemented";
      }
    });
    return reply[0];
  }

  public Object auth(String method, Object arguments) {
    return call("pridalia_auth", method, arguments);
  }

  /** The next call that the app makes to the Dart side. */
  public MethodCall next() throws InterruptedException {
    return await(calls);
  }

  /** Runs the main looper, where network answers arrive, until queue holds an element; takes it. */
  public static <T> T await(Deque<T> queue) throws InterruptedException {
    // After 20 s, remove on a still-empty queue throws NoSuchElementException, which fails the
    // test.
    long deadline = System.currentTimeMillis() + 20_000;
    while (queue.isEmpty() && System.currentTimeMillis() < deadline) {
      // idle runs what is already posted to the main looper, and the sleep gives network threads
      // time to post more.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return queue.remove();
  }

  /** Starts the auth client with a first discovery host that refuses and then the stand-in. */
  public void init() throws InterruptedException {
    auth("init", args("client", "app", "secret", "app-secret",
        "serverUrls", new ArrayList<>(List.of("http://127.0.0.1:1/", identity.getUrl()))));
    // init's outcome comes back as a call to Dart, not as the reply; anything but onInitComplete
    // arriving first fails the caller.
    if (!next().method.equals("onInitComplete")) {
      throw new AssertionError("init failed");
    }
  }
}
