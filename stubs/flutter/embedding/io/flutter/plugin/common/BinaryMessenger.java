// Stand-in for Flutter's BinaryMessenger: the in-memory link between the app's method channels and
// the Dart side, with no codec. A call from the Dart side goes to the handler set for its channel
// name; a call that the app makes goes to the Dart side.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  /** The Dart side, which gets every call that the app makes on any channel. */
  public interface DartSide {
    void onMethodCall(String channel, MethodCall call);
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private DartSide dartSide;

  public void setDartSide(DartSide dartSide) {
    this.dartSide = dartSide;
  }

  /** A channel with no handler answers notImplemented, as Dart's MissingPluginException does. */
  public void send(String channel, MethodCall call, MethodChannel.Result reply) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      reply.notImplemented();
    } else {
      handler.onMethodCall(call, reply);
    }
  }

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  void invokeMethod(String channel, MethodCall call) {
    if (dartSide != null) {
      dartSide.onMethodCall(channel, call);
    }
  }
}
