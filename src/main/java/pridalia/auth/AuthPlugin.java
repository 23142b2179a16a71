/*
 * Exposes an AuthClient to Flutter code over a method channel. onAttachedToEngine creates the
 * channel and keeps the application context, init uses that context to build and set up the
 * client, and every later call reaches the client through the authClient field. Calls must follow
 * that order, because authClient stays null until init runs; a call made earlier throws inside
 * onMethodCall and comes back as an error reply. Multi-step flows send an "authority" value out in
 * one event and read it back as an argument of the next call.
 */
package pridalia.auth;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import auth.AuthClient;
import auth.SetupCallback;
import failure.AuthError;
import authorization.AuthorizationListener;
import authorization.AuthorizationMfaRequired;
import account.LoginListener;
import password.ForgottenPasswordResponse;
import account.ResetPasswordListener;
import registration.RegistrationListener;
import registration.RegistrationMfaRequired;
import mfa.MfaListener;
import core.AuthState;
import token.RefreshTokenListener;
import token.TokenResponse;
import verifycode.VerifyCodeListener;

/**
 * Bridges the "pridalia_auth" method channel to one AuthClient. Most calls reply success(null) as
 * soon as the request is handed to the client. The real outcome comes later as a separate
 * invokeMethod on the same channel, named after the event. Its payload is a map holding
 * "description" on failure, or tokens or "authority" on success.
 */
public class AuthPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  /**
   * Created in onAttachedToEngine; every result event from the client listeners is sent back
   * through it.
   */
  private MethodChannel channel;
  /**
   * Application context; init needs it for the device id lookup and the token store, and
   * onDetachedFromEngine clears it.
   */
  private Context context;
  /**
   * Null until the first init, and replaced by a new client on every later init.
   */
  private AuthClient authClient;

  /**
   * First step of the forgotten-password flow. The login goes to checkLogin, and on success the
   * returned authority is sent under the same key that verifyChangeForgotPassword later reads and
   * passes to resetPassword.
   */
  private void changeForgotPassword(Map<String, Object> args) {
    String login = (String) args.get("login");
    authClient.checkLogin(login, new LoginListener() {
      @Override
      public void onError(AuthError error) {
        Log.d("Acme_auth", "REGISTER FAIL");
        Map<String, String> error1 = new HashMap<>();
        error1.put("description", error.getDescription());
        channel.invokeMethod("onChangeForgotPasswordFailure", error1);
      }

      @Override
      public void onSuccess(ForgottenPasswordResponse result) {
        Map<String, String> result1 = new HashMap<>();
        result1.put("authority", result.getAuthority());
        channel.invokeMethod("onPasswordChangeRequestCompleted", result1);
      }
    });
  }

  /**
   * Reads client, secret and serverUrls from the call, builds the client, then starts setup.
   * onMethodCall replies success(null) as soon as this returns, so whether setup worked is known
   * only from the onInitComplete or onInitFailure event.
   */
  private void init(Map<String, Object> args) {
    String clientId = ((String) args.get("client"));
    String secret = ((String) args.get("secret"));
    ArrayList<String> serverUrls = (ArrayList<String>) args.get("serverUrls");
    final AuthClient.Builder builder = new AuthClient.Builder();
    // ANDROID_ID is read through the stored context, so init needs onAttachedToEngine to have run.
    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // Passed to the builder as fallback storage; whatever the client stores through it lands in
    // the private preferences file that SharedPrefsTokenStore opens.
    SharedPrefsTokenStore tokenStore = new SharedPrefsTokenStore(context);
    builder.setContext(context)
            .setClientId(clientId)
            .setClientSecret(secret)
            .setDeviceId(deviceId)
            .setHosts(serverUrls)
            .setTimeout(10L)
            .setFallbackStorage(tokenStore);

    authClient = builder.build();
    // The setup outcome arrives through the SetupCallback passed to setup, and its two results
    // become the init events.
    authClient.setup(new SetupCallback() {
      @Override
      public void onSetupFailed(AuthError error) {
        Log.d("Acme_auth", "onAuthClientSetup failed");
        Map<String, String> error1 = new HashMap<>();
        error1.put("description", error.getDescription());
        channel.invokeMethod("onInitFailure", error1);
      }

      @Override
      public void onSetupFinished() {
        Log.d("Acme_auth", "onAuthClientSetup finished");
        channel.invokeMethod("onInitComplete", null);
      }
    });
    Log.d("Acme_auth", "END INIT ACME CLIENT");
  }

  /**
   * Sends login and password to the client. The listener ends in one of three events: tokens on
   * success, a description on failure, or an authority when a second factor is needed, which
   * verifySignIn then takes back.
   */
  private void login(Map<String, Object> args) {
    String login = ((String) args.get("login"));
    String password = ((String) args.get("password"));
    authClient.login(login, password, new AuthorizationListener() {
      @Override
      public void onError(AuthError error) {
        Map<String, String> result = new HashMap<>();
        result.put("description", error.getDescription());
        channel.invokeMethod("onAuthFailure", result);
      }

      @Override
      public void onSuccess(TokenResponse tokenResult) {
        Map<String, String> result = new HashMap<>();
        result.put("accessToken", tokenResult.getAccessToken());
        result.put("refreshToken", tokenResult.getRefreshToken());
        channel.invokeMethod("onAuthorizationCompleted", result);
      }

      @Override
      public void onMfaRequired(AuthorizationMfaRequired result) {
        Map<String, String> result1 = new HashMap<>();
        result1.put("authority", result.getAuthority());
        channel.invokeMethod("onVerificationRequired", result1);
      }
    });
  }

  /**
   * Takes no arguments and reports through two listener methods: onError sends the bare
   * description string rather than a map, and onAuthStateChanged turns the resulting state into an
   * event.
   */
  private void refreshToken() {
    Log.d("Acme_auth", "try refreshToken");
    authClient.refreshToken(new RefreshTokenListener() {
      @Override
      public void onError(AuthError authError) {
        channel.invokeMethod("onTokenRefreshFailure", authError.getDescription());
      }

      @Override
      public void onAuthStateChanged(AuthState state) {
        // The listener supplies no token here, so the map's accessToken is read back from the
        // client's current session token; no refresh token is included.
        if (state == AuthState.TOKEN_REFRESHED_SUCCESSFULLY || state == AuthState.AUTHORIZED) {
          Log.d("Acme_auth", "onAccessTokenRefreshed TOKEN_REFRESHED_SUCCESSFULLY");
          String token = authClient.getSessionToken();
          Map<String, String> result = new HashMap<>();
          result.put("accessToken", token);
          channel.invokeMethod("onTokenRefreshComplete", result);
        } else if (state == AuthState.NOT_AUTHORIZED) {
          Log.d("Acme_auth", "onAccessTokenRefreshed NOT_AUTHORIZED");
          channel.invokeMethod("onRefreshTokenExpired", null);
        } else {
          // Any state other than the three named above ends as onTokenRefreshFailure with an empty
          // string, the same event name onError uses, so only the payload tells the two apart.
          Log.d("Acme_auth", "onAccessTokenRefreshed UNDEFINED");
          channel.invokeMethod("onTokenRefreshFailure", "");
        }
      }
    });
  }

  /**
   * Mirrors login for sign-up: tokens on success, a description on failure, or an authority for
   * verifyRegistration when a code check is needed.
   */
  private void register(Map<String, Object> args) {
    String login = ((String) args.get("login"));
    String password = ((String) args.get("password"));
    authClient.register(login, password, new RegistrationListener() {

      @Override
      public void onError(AuthError error) {
        Log.d("Acme_auth", "REGISTER FAIL");
        Map<String, String> error1 = new HashMap<>();
        error1.put("description", error.getDescription());
        channel.invokeMethod("onRegistrationFailure", error1);
      }

      @Override
      public void onMfaRequired(RegistrationMfaRequired result) {
        Map<String, String> result1 = new HashMap<>();
        result1.put("authority", result.getAuthority());
        channel.invokeMethod("onRegistrationVerificationRequired", result1);
      }

      @Override
      public void onSuccess(TokenResponse tokenResult) {
        Map<String, String> result = new HashMap<>();
        result.put("accessToken", tokenResult.getAccessToken());
        result.put("refreshToken", tokenResult.getRefreshToken());
        channel.invokeMethod("onRegistrationCompleted", result);
      }
    });
  }

  /**
   * Second step of the forgotten-password flow. It reads five arguments, including the authority,
   * and passes them to resetPassword in the order login, code, authority, password,
   * confirmPassword; success carries a null payload.
   */
  private void verifyChangeForgotPassword(Map<String, Object> args) {
    String login = ((String) args.get("login"));
    String password = ((String) args.get("password"));
    String confirm = ((String) args.get("confirmPassword"));
    String code = ((String) args.get("code"));
    String authority = ((String) args.get("authority"));
    authClient.resetPassword(login, code, authority, password, confirm, new ResetPasswordListener() {

      @Override
      public void onError(AuthError authError) {
        Map<String, String> error = new HashMap<>();
        error.put("description", authError.getDescription());
        channel.invokeMethod("onPasswordChangeVerificationFailure", error);
      }

      @Override
      public void onSuccess() {
        channel.invokeMethod("onPasswordChangeVerificationFinished", null);
      }
    });
  }

  private void verifyRegistration(Map<String, Object> args) {
    String login = ((String) args.get("login"));
    String password = ((String) args.get("password"));
    String confirm = ((String) args.get("code"));
    String authority = ((String) args.get("authority"));
    // The "code" argument, held in confirm, is passed last, after login, password and authority;
    // this order differs from resetPassword.
    authClient.verifyCode(login, password, authority, confirm, new VerifyCodeListener() {

      @Override
      public void onError(AuthError authError) {
        Map<String, String> error = new HashMap<>();
        error.put("description", authError.getDescription());
        channel.invokeMethod("onRgistrationVerifyFailure", error);
      }

      @Override
      public void onSuccess(TokenResponse tokenResult) {
        Map<String, String> result = new HashMap<>();
        result.put("accessToken", tokenResult.getAccessToken());
        result.put("refreshToken", tokenResult.getRefreshToken());
        channel.invokeMethod("onRegistrationVerifyComplete", result);
      }
    });
  }

  /**
   * Sign-in counterpart of verifyRegistration. It sends the same four arguments to verifyMfa in
   * the same order and reports under the SignInVerify event names.
   */
  private void verifySignIn(Map<String, Object> args) {
    String login = ((String) args.get("login"));
    String password = ((String) args.get("password"));
    String confirm = ((String) args.get("code"));
    String authority = ((String) args.get("authority"));
    authClient.verifyMfa(login, password, authority, confirm, new MfaListener() {

      @Override
      public void onError(AuthError authError) {
        Map<String, String> error = new HashMap<>();
        error.put("description", authError.getDescription());
        channel.invokeMethod("onSignInVerifyFailure", error);
      }

      @Override
      public void onSuccess(TokenResponse tokenResult) {
        Map<String, String> result = new HashMap<>();
        result.put("accessToken", tokenResult.getAccessToken());
        result.put("refreshToken", tokenResult.getRefreshToken());
        channel.invokeMethod("onSignInVerifyComplete", result);
      }
    });
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the one the Flutter side opens, or no calls arrive.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "pridalia_auth");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();
  }

  /**
   * Removes the handler so no further calls arrive, and drops the context reference.
   */
  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    context = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    try {
      // Cases that break are acknowledged with success(null) after the switch, before any listener
      // has reported. getAccesToken and unknown names reply inside their case and return, so they
      // never send a second reply.
      switch (call.method) {
        case "init":
          init((Map<String, Object>) call.arguments());
          break;
        case "login":
          login((Map<String, Object>) call.arguments());
          break;
        case "verifySignIn":
          verifySignIn((Map<String, Object>) call.arguments());
          break;
        case "verifyRegistration":
          verifyRegistration((Map<String, Object>) call.arguments());
          break;
        case "refreshToken":
          refreshToken();
          break;
        case "register":
          register((Map<String, Object>) call.arguments());
          break;
        case "changeForgotPassword":
          changeForgotPassword((Map<String, Object>) call.arguments());
          break;
        case "verifyChangeForgotPassword":
          verifyChangeForgotPassword((Map<String, Object>) call.arguments());
          break;
        case "getAccesToken":
          // The only call whose reply carries a value: the client's current session token, read
          // synchronously.
          result.success(authClient.getSessionToken());
          return;
        default:
          result.notImplemented();
          return;
      }
      result.success(null);
    } catch (Exception e) {
      // Catches exceptions thrown before the reply, such as a ClassCastException from an argument
      // cast or a NullPointerException when init has not run, and reports them with the method
      // name as the error code.
      result.error(call.method,e.getMessage(),null);

    }
  }
}
