/*
 * Binds MainActivity's views in ButterKnife's form. The constructor looks up each view by id under
 * source, casts it and stores it in the activity's fields, and it hooks the tsb_connect button to
 * defaultClick through a DebouncingOnClickListener. unbind clears those fields and the click
 * listener. The target field doubles as a flag, so a second unbind throws IllegalStateException.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirarex.unlimited.vpn.unblock.websites.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View connectView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.flBannerContainer = Utils.findRequiredViewAsType(source, R.id.fl_banner_container, "field 'flBannerContainer'", FrameLayout.class);
    // Found as a plain View first because the same view is both stored as btConnect and kept in
    // connectView for unbind.
    view = Utils.findRequiredView(source, R.id.tsb_connect, "field 'btConnect' and method 'defaultClick'");
    target.btConnect = Utils.castView(view, R.id.tsb_connect, "field 'btConnect'", ThreeStateButton.class);
    connectView = view;
    // ButterKnife's debouncing listener ignores further clicks until its re-enable step has run,
    // so a rapid double tap calls defaultClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.defaultClick();
      }
    });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.flLocationTitle = Utils.findRequiredViewAsType(source, R.id.fl_location_title, "field 'flLocationTitle'", FrameLayout.class);
    target.llLocationContainer = Utils.findRequiredViewAsType(source, R.id.ll_location_container, "field 'llLocationContainer'", LinearLayout.class);
    target.ivCountryFlag = Utils.findRequiredViewAsType(source, R.id.iv_country_flag, "field 'ivCountryFlag'", ImageView.class);
    target.tvCountryName = Utils.findRequiredViewAsType(source, R.id.tv_country_name, "field 'tvCountryName'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.flBannerContainer = null;
    target.btConnect = null;
    target.tvStatus = null;
    target.flLocationTitle = null;
    target.llLocationContainer = null;
    target.ivCountryFlag = null;
    target.tvCountryName = null;

    // Removes whatever listener the button holds at this point, which may be one that MainActivity
    // set after binding.
    connectView.setOnClickListener(null);
    connectView = null;
  }
}
