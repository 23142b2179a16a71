// Stand-in for Flutter's BinaryMessenger: the in-memory link between the app's method channels and
// the Dart side. A call from the Dart side goes to the handler set for its channel name; a call that
// the app makes goes to the Dart side. Replies are checked as the standard codec would encode them.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.List;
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

  /**
   * A channel with no handler answers notImplemented, as Dart's MissingPluginException does. As in
   * Flutter, a reply value that the standard codec can't encode throws in the handler, and an
   * exception out of the handler reaches Dart as the error "error".
   */
  public void send(String channel, MethodCall call, MethodChannel.Result reply) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      reply.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(call, new MethodChannel.Result() {
        @Override
        public void success(Object result) {
          reply.success(encodable(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
          reply.error(errorCode, errorMessage, encodable(errorDetails));
        }

        @Override
        public void notImplemented() {
          reply.notImplemented();
        }
      });
    } catch (RuntimeException e) {
      reply.error("error", e.getMessage(), null);
    }
  }

  /** The standard codec's values: null, Boolean, Number, String, byte[], and List and Map of them. */
  private static Object encodable(Object value) {
    if (value instanceof List) {
      ((List<?>) value).forEach(BinaryMessenger::encodable);
    } else if (value instanceof Map) {
      ((Map<?, ?>) value).forEach((key, item) -> {
        encodable(key);
        encodable(item);
      });
    } else if (!(value == null || value instanceof Boolean || value instanceof Number
        || value instanceof String || value instanceof byte[])) {
      // Any Number passes here, and int[], long[] and double[] throw, unlike Flutter's standard
      // codec, which encodes those arrays but rejects numbers such as BigDecimal.
      throw new IllegalArgumentException("Unsupported value: " + value);
    }
    return value;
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
