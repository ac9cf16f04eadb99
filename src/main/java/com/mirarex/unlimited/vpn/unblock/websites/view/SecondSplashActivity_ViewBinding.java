/*
 * Binds the second splash screen's views into fields of a SecondSplashActivity, wires its continue
 * button to onContinue, and undoes both in unbind. The two-argument constructor finds each view by
 * id under the given root. It throws when a required view is absent or has the wrong type, and the
 * quoted field name appears in that error. The one-argument form uses the window's decor view as
 * the root, so the activity's layout must be set before it is called. continueView keeps the
 * button so unbind can detach its listener after the target's fields are cleared.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.victor.loading.newton.NewtonCradleLoading;

public class SecondSplashActivity_ViewBinding implements Unbinder {
  private SecondSplashActivity target;

  /**
   * Kept separately because target.btContinue is nulled in unbind before the listener is removed.
   */
  private View continueView;

  public SecondSplashActivity_ViewBinding(SecondSplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SecondSplashActivity_ViewBinding(final SecondSplashActivity target, View source) {
    this.target = target;

    View view;
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", NewtonCradleLoading.class);
    target.cvNativeContainer = Utils.findRequiredViewAsType(source, R.id.cv_native_container, "field 'cvNativeContainer'", CardView.class);
    target.flNativeContainer = Utils.findRequiredViewAsType(source, R.id.fl_native_container, "field 'flNativeContainer'", FrameLayout.class);
    // Looked up as a plain View because it serves both the btContinue field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.bt_continue, "field 'btContinue' and method 'onContinue'");
    target.btContinue = Utils.castView(view, R.id.bt_continue, "field 'btContinue'", Button.class);
    continueView = view;
    // The debouncing listener drops taps that arrive in quick succession, so one burst of taps
    // runs onContinue once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onContinue();
      }
    });
    target.fadeOutContainer = Utils.findRequiredViewAsType(source, R.id.ll_fade_out_container, "field 'fadeOutContainer'", LinearLayout.class);
    target.fadeInContainer = Utils.findRequiredViewAsType(source, R.id.ll_fade_in_container, "field 'fadeInContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SecondSplashActivity target = this.target;
    // Clearing target first makes any second unbind call throw instead of touching a detached
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMessage = null;
    target.loadingView = null;
    target.cvNativeContainer = null;
    target.flNativeContainer = null;
    target.btContinue = null;
    target.fadeOutContainer = null;
    target.fadeInContainer = null;

    // Removing the listener drops its reference to the activity held by the anonymous class.
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
