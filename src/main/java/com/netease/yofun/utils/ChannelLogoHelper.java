/*
 * Covers the activity's content with a white, full-screen image so the game starts behind a logo.
 * The three public modes differ only in drawable and scale type. All of them go through display,
 * which adds the view and, through NetworkExecutor.postDelayed, schedules the view's removal and
 * the follow-up job together.
 */
package com.netease.yofun.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.netease.yofun.R;
import com.netease.yofun.network.NetworkExecutor;

/**
 * Shows a logo over the whole activity, removes it after {@link #DURATION_MS} and then runs onFinish.
 */
public final class ChannelLogoHelper {

  public static final long DURATION_MS = 2000;

  public static void displayLogoModeOne(Activity activity, Runnable onFinish) {
    display(activity, R.drawable.hub_channel_logo, ScaleType.CENTER, onFinish);
  }

  public static void displayLogoModeTwo(Activity activity, Runnable onFinish) {
    display(activity, R.drawable.hub_channel_logo, ScaleType.FIT_XY, onFinish);
  }

  public static void displayDefaultLogo(Activity activity, Runnable onFinish) {
    display(activity, R.drawable.hub_default_logo, ScaleType.CENTER, onFinish);
  }

  private static void display(Activity activity, int logo, ScaleType scaleType, Runnable onFinish) {
    ImageView view = new ImageView(activity);
    view.setImageResource(logo);
    view.setScaleType(scaleType);
    view.setBackgroundColor(Color.WHITE);
    // addContentView stacks the image above the existing layout instead of replacing it, so the
    // game's own views stay in place underneath and show again once the image is removed.
    activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    NetworkExecutor.getInstance().postDelayed(() -> {
      ((ViewGroup) view.getParent()).removeView(view);
      // onFinish may be null, as splashCreate passes it, in which case the logo just disappears.
      if (onFinish != null) {
        onFinish.run();
      }
    }, DURATION_MS);
  }
}
