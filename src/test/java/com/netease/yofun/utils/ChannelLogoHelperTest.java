/*
 * Runs each logo mode on one activity and checks the image shown and its scale type. It also
 * checks that the view and the callback stay until exactly DURATION_MS has passed on the main
 * looper's clock.
 */
package com.netease.yofun.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.netease.yofun.R;
import com.netease.yofun.external.Api;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelLogoHelperTest {

  @Test
  public void eachModeShowsItsLogoAndRunsTheScriptWhenItIsGone() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    int[] runs = {0};
    // Each row holds the mode, the expected drawable and the expected scale type; mode 0 gives the
    // default logo, and null means calling splashCreate, which has no callback.
    Object[][] modes = {{1, R.drawable.hub_channel_logo, ScaleType.CENTER}, {2, R.drawable.hub_channel_logo, ScaleType.FIT_XY},
        {0, R.drawable.hub_default_logo, ScaleType.CENTER}, {null, R.drawable.hub_default_logo, ScaleType.CENTER}};
    for (Object[] mode : modes) {
      if (mode[0] == null) {
        Api.getInstance().splashCreate(activity);
      } else {
        Api.getInstance().displayChannelLogo(activity, (Integer) mode[0], () -> runs[0]++);
      }
      int runsBefore = runs[0];
      ImageView logo = (ImageView) content.getChildAt(0);
      assertEquals(mode[1], shadowOf(logo.getDrawable()).getCreatedFromResId());
      assertEquals(mode[2], logo.getScaleType());
      // One millisecond short of DURATION_MS, nothing has run yet; the final millisecond removes
      // the logo and increments runs, except for splashCreate.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChannelLogoHelper.DURATION_MS - 1));
      assertEquals(runsBefore, runs[0]);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
      assertEquals(0, content.getChildCount());
      assertEquals(runsBefore + (mode[0] == null ? 0 : 1), runs[0]);
    }
  }
}
