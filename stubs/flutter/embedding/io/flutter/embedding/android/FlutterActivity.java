// Stand-in for Flutter's FlutterActivity: Flutter's engine can't run here, so this plain Activity
// makes a FlutterEngine stand-in and lets the app configure it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    configureFlutterEngine(flutterEngine);
  }

  /**
   * Empty here, unlike Flutter, whose default registers the app's generated plugins.
   */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {}

  public Context getContext() {
    return this;
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }

  @Override
  protected void onDestroy() {
    flutterEngine.getPlugins().removeAll();
    super.onDestroy();
  }
}
