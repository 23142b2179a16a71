/*
 * Each registerWith call adds one new AuthPlugin instance to the engine's plugins; no other plugin
 * is registered.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine, as Flutter's tool writes this class for an app.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new pridalia.auth.AuthPlugin());
  }
}
