/*
 * Drives the shared Api through its jobs against a local test server and waits on the results that
 * the registered listener records per action id. Each test gets a fresh server on port 8600, a
 * fresh activity with ANDROID_ID "device-1" and its own listener, which is removed again after the
 * test.
 */
package com.netease.yofun.external;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.network.NetworkExecutor;

import hubserver.HubServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Api keeps one core for the run, so the tests run in name order, the first before init.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApiTest {

  private final Api api = Api.getInstance();
  private final Map<Integer, String> results = new ConcurrentHashMap<>();
  /**
   * Stores "code msg" under the action id, so a success reads "0 " with a trailing space.
   */
  private final HubAction action = (action, code, msg) -> results.put(action, code + " " + msg);
  private Activity activity;
  private HubServer hub;

  @Before
  public void setUp() throws Exception {
    hub = new HubServer(8600);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    api.register(action);
  }

  @After
  public void tearDown() {
    api.unregister(action);
    hub.stop();
  }

  /**
   * Polls up to 500 times, 10 ms apart, running queued main-looper work each round, since reports
   * arrive there. It removes and returns the entry, or null if none came within about five
   * seconds.
   */
  private String await(int action) throws InterruptedException {
    for (int i = 0; i < 500 && !results.containsKey(action); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return results.remove(action);
  }

  private String pay(int amount) throws InterruptedException {
    api.pay(activity, new PayInfo("gems", "60 gems", amount, "order-1"));
    return await(HubAction.PAY);
  }

  @Test
  public void a_callsOutOfOrderFail() throws Exception {
    api.login(activity);
    assertEquals("-1 login before init", await(HubAction.LOGIN));
    assertEquals("-1 pay without login", pay(600));
    api.uploadGameEventInfo(activity, new GameEventInfo("level_up", "r1", "hero", 2, "s1"));
    // The one error log under HubCore's tag comes from the upload refused for lack of a session.
    assertEquals(1, ShadowLog.getLogsForTag("HubCore").size());
  }

  @Test
  public void b_jobsRunInTheGamesOrder() throws Exception {
    api.applicationAttach(RuntimeEnvironment.getApplication());
    assertSame(RuntimeEnvironment.getApplication(), api.getApplication());
    api.init(activity);
    assertEquals("0 ", await(HubAction.INIT));
    assertEquals(Api.VERSION, NetworkExecutor.getInstance().getHeaders().get("X-Hub-version"));
    assertFalse(api.isPlugin());
    api.login(activity);
    assertEquals("0 ", await(HubAction.LOGIN));
    assertEquals("u1", api.getInfo().uid);
    api.uploadGameEventInfo(activity, new GameEventInfo("level_up", "r1", "hero", 2, "s1"));
    // Event uploads report to no listener, so the test polls the server's event list instead.
    for (int i = 0; i < 500 && hub.events.isEmpty(); i++) {
      Thread.sleep(10);
    }
    assertTrue(hub.events.get(0).contains("level_up"));
    // The test server never confirms payment, so a well-formed order comes back as failure 9006
    // "unpaid".
    assertEquals("9006 unpaid", pay(600));
    api.setClientFeature("voice", "on");
    assertEquals("on", api.clientFeature().get("voice"));
    api.setDebugMode(true);
    Lgs.v("Debug", "on");
    api.setDebugMode(false);
    Lgs.v("Debug", "off");
    // Only the verbose line logged while debug mode was on gets through.
    assertEquals(1, ShadowLog.getLogsForTag("Debug").size());
    api.logout(activity);
    assertEquals("0 ", await(HubAction.LOGOUT));
    assertNull(api.getInfo().token);
    api.quit(activity);
    assertEquals("0 ", await(HubAction.QUIT));
    // Once the listener is unregistered, a quit report reaches nobody, so results stays empty.
    api.unregister(action);
    api.quit(activity);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(results.isEmpty());
  }

  @Test
  public void c_serverRefusalsReachTheGame() throws Exception {
    api.init(activity);
    api.login(activity);
    assertEquals("0 ", await(HubAction.LOGIN));
    assertEquals("9006 order refused", pay(0));
    // A new server forgets the tokens already issued, so the next pay fails with 9000, and getInfo
    // then shows the session was dropped.
    hub.stop();
    hub = new HubServer(8600);
    assertEquals("9000 unknown token", pay(600));
    assertNull(api.getInfo().uid);
  }
}
