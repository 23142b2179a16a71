/*
 * Tests AuthClient directly, and the plugin through AppHarness, each against a fresh local
 * IdentityService that is stopped afterwards. Direct callbacks land on the events deque and are
 * read with AppHarness.await, which runs the main looper until one arrives. Plugin outcomes come
 * as the next call back to Dart.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static ru.torvifen.pridalia_transport.AppHarness.args;
import static ru.torvifen.pridalia_transport.AppHarness.await;

import android.app.Application;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import authorization.AuthorizationListener;
import authorization.AuthorizationMfaRequired;
import core.R;
import failure.AuthError;
import identity.IdentityService;
import kotlin.Pair;
import ru.torvifen.pridalia_transport.AppHarness;
import token.TokenResponse;

/** The rules that the auth jobs rest on: errors, the retry after a timeout, the choice of host, the Builder. */
@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {
  private final Application context = RuntimeEnvironment.getApplication();
  private final Deque<Object> events = new ArrayDeque<>();
  private AppHarness app;

  @Before
  public void start() {
    app = new AppHarness();
  }

  @After
  public void stop() {
    app.identity.stop();
  }

  private AuthClient client(String host, long timeout) {
    return new AuthClient.Builder().setContext(context).setClientId("app").setDeviceId("device")
        .setClientSecret("app-secret").setHosts(List.of(host)).setTimeout(timeout).build();
  }

  /**
   * Runs setup and returns its first outcome: either the string finished or the AuthError.
   */
  private Object connect(AuthClient client) throws InterruptedException {
    client.setup(new SetupCallback() {
      @Override
      public void onSetupFinished() {
        events.add("finished");
      }

      @Override
      public void onSetupFailed(AuthError error) {
        events.add(error);
      }
    });
    return await(events);
  }

  @Test
  public void errorsBecomeAuthErrors() throws Exception {
    // Nothing answers on loopback port 1, so setup fails with connection-error code 105 and the
    // localized no-connection text.
    AuthError down = (AuthError) connect(client("http://127.0.0.1:1/", 10));
    assertEquals(Integer.valueOf(105), down.getCode());
    assertEquals(context.getString(R.string.internet_connection_error), down.getDescription());

    app.init();
    // The service rejects an unknown login, and its message reaches Dart as the description of the
    // failure call.
    app.auth("changeForgotPassword", args("login", "nobody"));
    assertEquals("Unknown login", app.next().<Map<String, String>>arguments().get("description"));
    // A 500 answer whose body is HTML rather than a JSON error leaves only the status, so the
    // expected description is the reason phrase of 500.
    app.identity.answerNext("/api/v1/authorization", 500, "<html>down</html>");
    app.auth("login", args("login", "alice", "password", "alice-pass"));
    assertEquals("Internal Server Error", app.next().<Map<String, String>>arguments().get("description"));
  }

  @Test
  public void aTimeoutSetsUpAgainAndRetries() throws Exception {
    AuthClient client = client(app.identity.getUrl(), 1);
    assertEquals("finished", connect(client));
    // The client's 1 s timeout is shorter than the 1500 ms delay, so the first login times out.
    // delayNext slows only the next request, so the retry after the new setup answers in time.
    app.identity.delayNext("/api/v1/authorization", 1500);
    client.login("alice", "alice-pass", new AuthorizationListener() {
      @Override
      public void onError(AuthError error) {
        events.add(error);
      }

      @Override
      public void onSuccess(TokenResponse response) {
        events.add(response);
      }

      @Override
      public void onMfaRequired(AuthorizationMfaRequired result) {
        events.add(result);
      }
    });
    // Tokens must be the first outcome, so the timeout must not surface as onError.
    assertEquals(TokenResponse.class, await(events).getClass());
  }

  @Test
  public void theFastestHostServesIdentityRequests() throws Exception {
    IdentityService other = new IdentityService(0);
    // Discovery answers one pair: the harness's service as primary and the other as secondary.
    // Delaying the primary's ping by 300 ms lets the other answer first.
    app.identity.setHosts(List.of(new Pair<>(app.identity.getUrl(), other.getUrl())));
    app.identity.delayNext("/api/v1/admin/AuthServer", 300);
    app.init();
    app.auth("login", args("login", "bob@example.org", "password", "bob-pass"));
    assertEquals("onVerificationRequired", app.next().method);
    // bob needs a code, and only the service that handled his login holds it, which shows which
    // host was chosen.
    assertNotNull(other.code("bob@example.org"));
    assertNull(app.identity.code("bob@example.org"));
    other.stop();
  }

  @Test
  public void hostsThatAnsweredAreKeptWhenAnotherPingFails() throws Exception {
    // The secondary refuses, yet init must still complete; init throws unless onInitComplete
    // arrives, and that is the whole check.
    app.identity.setHosts(List.of(new Pair<>(app.identity.getUrl(), "http://127.0.0.1:1/")));
    app.init();
  }

  @Test
  public void builderChecksItsValues() {
    AuthClient.Builder builder = new AuthClient.Builder();
    // An empty secret is refused when it is set, and build refuses while no hosts are set, with a
    // message naming serverUrls.
    assertThrows(IllegalStateException.class, () -> builder.setClientSecret(""));
    builder.setContext(context).setClientId("app").setDeviceId("device").setClientSecret("app-secret");
    IllegalStateException unset = assertThrows(IllegalStateException.class, builder::build);
    assertEquals("serverUrls должен быть инициализирован", unset.getMessage());
  }
}
