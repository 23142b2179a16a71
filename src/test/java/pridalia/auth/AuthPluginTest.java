/*
 * Drives the plugin over its auth channel as Dart would: app.auth sends a method call and returns
 * the direct reply. expect takes the next call that the plugin makes back to Dart, which carries
 * the outcome. Each test gets a fresh MainActivity and IdentityService from AppHarness. Most tests
 * start with init, whose first discovery host refuses.
 */
package pridalia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static ru.torvifen.pridalia_transport.AppHarness.args;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.MethodCall;
import ru.torvifen.pridalia_transport.AppHarness;
import storagefactory.StorageFactory;

/** Each auth job through the channel, as the app joins it, against the identity stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthPluginTest {
  /**
   * The service gives alice tokens straight from login, while bob's login asks for a code.
   */
  private static final String ALICE = "alice";
  private static final String BOB = "bob@example.org";

  private AppHarness app;

  @Before
  public void start() {
    app = new AppHarness();
  }

  @After
  public void stop() {
    app.identity.stop();
  }

  /**
   * Fails unless the plugin's next call back to Dart is method, and returns that call for its
   * arguments.
   */
  private MethodCall expect(String method) throws InterruptedException {
    MethodCall call = app.next();
    assertEquals(method, call.method);
    return call;
  }

  /**
   * Sends login and returns the arguments of the call that must follow, for example tokens for
   * onAuthorizationCompleted or the description for onAuthFailure.
   */
  private Map<String, String> login(String login, String password, String event) throws InterruptedException {
    app.auth("login", args("login", login, "password", password));
    return expect(event).arguments();
  }

  @Test
  public void initCompletesPastARefusingHostAndAnEmptyClientFailsTheCall() throws Exception {
    app.init();
    // A second init with an empty client id fails in the direct reply with error code init, not
    // through a callback.
    assertEquals("error:init", app.auth("init", args("client", "", "secret", "s",
        "serverUrls", new ArrayList<>(List.of(app.identity.getUrl())))));
  }

  @Test
  public void loginGivesTokensOrTheServiceErrorAndStoresThem() throws Exception {
    app.init();
    Map<String, String> tokens = login(ALICE, "alice-pass", "onAuthorizationCompleted");
    assertNotNull(tokens.get("refreshToken"));
    // getAccesToken answers directly with the access token of the last grant.
    assertEquals(tokens.get("accessToken"), app.auth("getAccesToken", null));
    // The plugin keeps its own copy of the tokens in PRIDALIA_PREFERENCES beside AUTH_STORAGE,
    // whose state 2 is the ordinal of AUTHORIZED.
    SharedPreferences plugin = RuntimeEnvironment.getApplication()
        .getSharedPreferences("PRIDALIA_PREFERENCES", Context.MODE_PRIVATE);
    assertEquals(tokens.get("accessToken"), plugin.getString("access_token", null));
    assertEquals(tokens.get("refreshToken"), plugin.getString("refresh_token", null));
    assertEquals(2, StorageFactory.INSTANCE.create(RuntimeEnvironment.getApplication()).state());

    // The service's message comes through unchanged, trailing space included.
    assertEquals("Wrong login or password. ",
        login(ALICE, "wrong", "onAuthFailure").get("description"));
  }

  @Test
  public void loginWithASecondFactorNeedsTheCode() throws Exception {
    app.init();
    String authority = login(BOB, "bob-pass", "onVerificationRequired").get("authority");
    // Code 0 is expected to be wrong. args gives a mutable HashMap, so the same map is sent again
    // with the service's real code.
    Map<String, Object> verify = args("login", BOB, "password", "bob-pass", "authority", authority, "code", "0");
    app.auth("verifySignIn", verify);
    assertEquals("Wrong code. ", expect("onSignInVerifyFailure").<Map<String, String>>arguments().get("description"));
    verify.put("code", app.identity.code(BOB));
    app.auth("verifySignIn", verify);
    assertNotNull(expect("onSignInVerifyComplete").<Map<String, String>>arguments().get("accessToken"));
  }

  @Test
  public void registerGivesTokensOrAsksForTheCode() throws Exception {
    app.init();
    app.auth("register", args("login", "carol", "password", "carol-pass"));
    assertNotNull(expect("onRegistrationCompleted").<Map<String, String>>arguments().get("accessToken"));

    app.auth("register", args("login", "dave@example.org", "password", "dave-pass"));
    String authority = expect("onRegistrationVerificationRequired").<Map<String, String>>arguments().get("authority");
    Map<String, Object> verify = args("login", "dave@example.org", "password", "dave-pass",
        "authority", authority, "code", "0");
    app.auth("verifyRegistration", verify);
    expect("onRgistrationVerifyFailure");
    verify.put("code", app.identity.code("dave@example.org"));
    app.auth("verifyRegistration", verify);
    assertNotNull(expect("onRegistrationVerifyComplete").<Map<String, String>>arguments().get("refreshToken"));
  }

  @Test
  public void refreshTokenGivesANewAccessTokenOrReportsItExpired() throws Exception {
    app.init();
    // Before any login, the refresh ends in onRefreshTokenExpired.
    app.auth("refreshToken", null);
    expect("onRefreshTokenExpired");
    String first = login(ALICE, "alice-pass", "onAuthorizationCompleted").get("accessToken");
    app.auth("refreshToken", null);
    String refreshed = expect("onTokenRefreshComplete").<Map<String, String>>arguments().get("accessToken");
    // The refresh must bring a new access token, which getAccesToken then answers.
    assertNotEquals(first, refreshed);
    assertEquals(refreshed, app.auth("getAccesToken", null));
  }

  @Test
  public void forgottenPasswordIsChangedWithTheCode() throws Exception {
    app.init();
    app.auth("changeForgotPassword", args("login", ALICE));
    // The check's authority goes into the reset together with the code.
    String authority = expect("onPasswordChangeRequestCompleted").<Map<String, String>>arguments().get("authority");
    Map<String, Object> change = args("login", ALICE, "password", "new-pass", "confirmPassword", "new-pass",
        "authority", authority, "code", "0");
    app.auth("verifyChangeForgotPassword", change);
    expect("onPasswordChangeVerificationFailure");
    change.put("code", app.identity.code(ALICE));
    app.auth("verifyChangeForgotPassword", change);
    expect("onPasswordChangeVerificationFinished");
    // A login with the new password shows that the reset took effect.
    login(ALICE, "new-pass", "onAuthorizationCompleted");
  }

  @Test
  public void theAccessTokenNeedsInitAndSurvivesARestart() throws Exception {
    // Before init, the plugin answers getAccesToken with its own error.
    assertEquals("error:getAccesToken", app.auth("getAccesToken", null));
    app.init();
    String token = login(ALICE, "alice-pass", "onAuthorizationCompleted").get("accessToken");
    // The same token must still be answered after init runs again, so it must not be lost when the
    // client is set up anew.
    app.init();
    assertEquals(token, app.auth("getAccesToken", null));
  }
}
