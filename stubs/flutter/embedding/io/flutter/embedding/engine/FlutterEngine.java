// Stand-in for Flutter's FlutterEngine: no Dart VM, only the messenger to the Dart side, the
// platform views controller and the plugin registry that the app uses.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final PlatformViewsController platformViewsController = new PlatformViewsController();
  private final Plugins plugins;

  public FlutterEngine(Context context) {
    plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(
        context.getApplicationContext(), dartExecutor.getBinaryMessenger()));
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public PlatformViewsController getPlatformViewsController() {
    return platformViewsController;
  }

  public Plugins getPlugins() {
    return plugins;
  }

  public static class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
      return binaryMessenger;
    }
  }

  public static class PlatformViewsController {
    private boolean attachedToJNI = true;

    public void onDetachedFromJNI() {
      attachedToJNI = false;
    }

    public boolean isAttachedToJNI() {
      return attachedToJNI;
    }
  }

  public static class Plugins {
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    Plugins(FlutterPlugin.FlutterPluginBinding binding) {
      this.binding = binding;
    }

    /**
     * A second plugin of one class attaches again here, while Flutter skips it with a warning.
     */
    public void add(FlutterPlugin plugin) {
      plugins.add(plugin);
      plugin.onAttachedToEngine(binding);
    }

    public void removeAll() {
      for (FlutterPlugin plugin : plugins) {
        plugin.onDetachedFromEngine(binding);
      }
      plugins.clear();
    }
  }
}
