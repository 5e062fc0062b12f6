/*
 * Plays a game's start-up against a local test server. onCreate registers the activity, shows
 * channel logo mode 1 and calls init once the logo is gone. Each successful INIT or LOGIN report
 * then triggers the next job, ending with an event upload and a pay.
 */
package com.netease.yofun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;

import hubserver.HubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example of a game using the hub, under Robolectric against the stub hub server:
 * mvn -B test -Dtest=HubExample
 */
@RunWith(RobolectricTestRunner.class)
public class HubExample {

  public static class GameActivity extends Activity implements HubAction {
    boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Api.getInstance().applicationAttach(getApplication());
      Api.getInstance().register(this);
      Api.getInstance().displayChannelLogo(this, 1, () -> Api.getInstance().init(this));
    }

    @Override
    public void onAction(int action, int code, String msg) {
      System.out.println("action " + action + ": code " + code + " " + msg);
      if (action == INIT && code == 0) {
        Api.getInstance().login(this);
      } else if (action == LOGIN && code == 0) {
        Api.getInstance().uploadGameEventInfo(this, new GameEventInfo("enter_game", "r1", "hero", 1, "s1"));
        Api.getInstance().pay(this, new PayInfo("gems", "60 gems", 600, "order-1"));
      }
      // Any PAY report ends the run, failed or not, since the test server never confirms a
      // payment.
      paid |= action == PAY;
    }
  }

  @Test
  public void run() throws Exception {
    HubServer hub = new HubServer(8600);
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example");
    GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
    // Runs up to 1000 rounds. Each round advances the main looper's clock by 10 ms, which runs
    // posted work such as the 2000 ms logo timer, and sleeps 5 ms so the network threads can
    // answer.
    for (int i = 0; i < 1000 && !game.paid; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(5);
    }
    hub.stop();
  }
}
