/*
 * Main screen of the VPN app: one button whose look and click action follow the VpnState events
 * received from EventBus while the activity is started, plus a status text and a location row that
 * is visible only when connected. A connect tap asks the platform for VPN consent, then starts the
 * app's VpnService with a server from ServerConfig. A disconnect tap opens a confirmation dialog
 * that may carry a native ad fetched after the last connect. On each resume a queue of
 * one-at-a-time popups runs (main ad, rate dialog, in-app card, tap target), and each popup's
 * closing callback re-enters the queue. Ads and the event subscription are created in onStart and
 * released in onStop.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chartboost.sdk.Chartboost;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mirarex.unlimited.vpn.unblock.websites.NativeAdViews;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdSequence;
import com.mirarex.unlimited.vpn.unblock.websites.ads.Banner;
import com.mirarex.unlimited.vpn.unblock.websites.ads.admob.NativeAdLoader;
import com.mirarex.unlimited.vpn.unblock.websites.config.AdConfig;
import com.mirarex.unlimited.vpn.unblock.websites.config.ServerConfig;
import com.mirarex.unlimited.vpn.unblock.websites.config.WebContentProvider;
import com.mirarex.unlimited.vpn.unblock.websites.dialogs.InAppAdDialog;
import com.mirarex.unlimited.vpn.unblock.websites.rateme.RateMe;
import com.mirarex.unlimited.vpn.unblock.websites.util.ViewUtils;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.InternetAppList;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.ServerInfo;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.VpnState;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.fl_banner_container)
  FrameLayout flBannerContainer;

  @BindView(R.id.tsb_connect)
  ThreeStateButton btConnect;

  @BindView(R.id.tv_status)
  TextView tvStatus;

  @BindView(R.id.fl_location_title)
  FrameLayout flLocationTitle;

  @BindView(R.id.ll_location_container)
  LinearLayout llLocationContainer;

  @BindView(R.id.iv_country_flag)
  ImageView ivCountryFlag;

  @BindView(R.id.tv_country_name)
  TextView tvCountryName;

  /**
   * Card from WebContentProvider; once it is non-null it stays set, so the card is offered at most
   * once per activity instance.
   */
  private InAppAdDialog inAppCard = null;
  private boolean mainAdRequested = false;
  private AdSequence mainAd = null;
  private AdSequence popupAd = null;

  /**
   * Guards nativeAd and adLoadPending, which the native ad listener writes and the disconnect
   * click reads.
   */
  private final Object adLock = new Object();
  private MaterialStyledDialog exitDialog = null;
  /**
   * True while no unused native ad is held. It starts true, goes false when an ad arrives, and
   * returns to true once the disconnect dialog has used the ad, which lets loadNativeAd request
   * another.
   */
  private boolean adLoadPending = true;
  /**
   * Holds either a NativeAppInstallAd or a NativeContentAd; the disconnect click inflates a view
   * for whichever type it is.
   */
  private NativeAd nativeAd;
  private Banner bannerAd;

  private NativeAdLoader.NativeAdListener nativeAdListener = new NativeAdLoader.NativeAdListener() {
    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
      synchronized (adLock) {
        nativeAd = ad;
        adLoadPending = false;
      }
    }

    @Override
    public void onContentAdLoaded(NativeContentAd ad) {
      synchronized (adLock) {
        nativeAd = ad;
        adLoadPending = false;
      }
    }

    @Override
    public void onAdFailed(int errorCode) {
      Log.e("Freedom/Main", "onDisconnect ad failed to load, errorCode: " + errorCode);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    // fetch internet access list, as soon as possible
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      // do it in separate thread to not block UI
      new Thread(new Runnable() {
        @Override
        public void run() {
          InternetAppList.refresh(MainActivity.this);
        }
      }).start();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // The subscription is sticky, so registering delivers the latest VpnState at once and the
    // button matches the service state before any new change.
    EventBus.getDefault().register(this);
    loadAds();
    Chartboost.onStart(this);
  }

  /**
   * Builds the banner and the connected popup anew on each start, and releaseAds undoes both in
   * onStop. The popup restarts whenever it completes, and stateChanged forces it to show on every
   * CONNECTED.
   */
  private void loadAds() {
    bannerAd = AdConfig.createMainBanner(this, flBannerContainer);
    popupAd = AdConfig.getConnectedAd(this);
    if (popupAd != null) {
      popupAd.setRestartOnComplete(true).start();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    showPendingAds();

    Chartboost.onResume(this);
  }

  /**
   * Runs the popups in a fixed priority. Each helper returns true only when it put something on
   * screen, and it passes a callback that calls back here when that item closes, so the next item
   * waits until the previous one is gone. The tap target is reached only when none of the three
   * shows anything.
   */
  private void showPendingAds() {
    if (showMainAd()) {
      return;
    } else if (showRateDialog()) {
      return;
    } else if (showInAppCard()) {
      return;
    }
    showTapTarget();
  }

  @Override
  protected void onPause() {
    super.onPause();

    Chartboost.onPause(this);
  }

  private boolean showMainAd() {
    // The flag limits the main ad to one request per activity instance, even though onResume
    // runs many times.
    if (!mainAdRequested) {
      mainAdRequested = true;
      mainAd = AdConfig.getMainAd(this);
      // A null sequence returns false, so the queue moves straight on to the rate dialog.
      if (mainAd != null) {
        // Chains to the next popup once the ad sequence completes.
        mainAd.setOnCompleted(new Runnable() {
          @Override
          public void run() {
            showPendingAds();
          }
        });
        mainAd.start();
        mainAd.show();
        return true;
      }
    }
    return false;
  }

  private boolean showRateDialog() {
    return RateMe.showRateDialogIfNeeded(this, new Runnable() {
      @Override
      public void run() {
        showPendingAds();
      }
    });
  }

  private boolean showInAppCard() {
    if (inAppCard == null) {
      inAppCard = WebContentProvider.getMainCard();
      // If the provider returns null the field stays null, so the lookup is repeated on the next
      // resume.
      if (inAppCard != null) {
        return inAppCard.show(this, new Runnable() {
          @Override
          public void run() {
            showPendingAds();
          }
        });
      }
    }
    return false;
  }

  private void showTapTarget() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string
          .tap_target_prefs_name), Context.MODE_PRIVATE);
      String key = getString(R.string.tap_target_shown_key);
      if (!sharedPreferences.getBoolean(key, false)) {
        // The settings menu item's view exists only after the toolbar menu has been laid out;
        // until then the method reschedules itself for the toolbar's first layout.
        if (toolbar.findViewById(R.id.mi_settings) == null) {
          ViewUtils.runOnFirstLayout(toolbar, new Runnable() {
            @Override
            public void run() {
              showTapTarget();
            }
          });
        } else {
          TapTargetView.showFor(this,
              TapTarget.forToolbarMenuItem(
                  toolbar,
                  R.id.mi_settings,
                  getString(R.string.tap_target_title),
                  getString(R.string.tap_target_description)
              ), null);
          // Marked as shown right after display, so the hint appears only once for this
          // preferences file; commit writes synchronously.
          sharedPreferences.edit().putBoolean(key, true).commit();
        }
      }
    }
  }

  private void loadNativeAd() {
    // Skipped while an unused ad is still held, which keeps a new load from replacing an ad the
    // disconnect dialog has not yet shown.
    if (adLoadPending) {
      // Null when no disconnect ad is configured, its roll fails or its network is not AdMob.
      NativeAdLoader loader = AdConfig.getDisconnectAd(this);
      if (loader != null) {
        loader.load(nativeAdListener);
      }
    }
  }

  @Override
  protected void onStop() {
    // Unregisters to match the register in onStart, so state events stop while the activity is not
    // visible.
    EventBus.getDefault().unregister(this);
    releaseAds();
    super.onStop();

    Chartboost.onStop(this);
  }

  private void releaseAds() {
    if (bannerAd != null) {
      bannerAd.destroy();
      bannerAd = null;
    }
    if (popupAd != null) {
      popupAd.cancel();
      popupAd = null;
    }
  }

  /**
   * VpnService.prepare returns a consent Intent when the user has not yet approved this app as a
   * VPN, and null when approval already exists. The null case calls onActivityResult directly with
   * RESULT_OK, so both paths continue the same way.
   */
  private void requestVpnPermission() {
    Intent prepareResult = VpnService.prepare(this);
    if (prepareResult != null) {
      startActivityForResult(prepareResult, 0);
    } else {
      // have permission already
      onActivityResult(0, Activity.RESULT_OK, null);
    }
  }

  private void stopVpn() {
    // Fully qualified because android.net.VpnService is imported under the same simple name; this
    // is the app's own service.
    com.mirarex.unlimited.vpn.unblock.websites.vpn.VpnService.stop(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Reached after the consent screen or directly from requestVpnPermission. Only RESULT_OK
    // continues, so refused consent leaves the VPN off.
    if (resultCode == Activity.RESULT_OK) {
      ServerInfo server = ServerConfig.selectServer();
      // With no server available the user sees a long toast and nothing is started.
      if (server == null) {
        Toast.makeText(this, R.string.main_no_server_message, Toast.LENGTH_LONG).show();
      } else {
        Log.d("Freedom/Main", "selected server: address=" + server.getAddress()
            + ", port=" + server.getPort());
        com.mirarex.unlimited.vpn.unblock.websites.vpn.VpnService.start(
            this, server.getAddress(), server.getPort());
      }
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
    // inflates.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.mi_share:
        // Shares a plain-text invitation that includes this app's package name, through any app
        // that accepts ACTION_SEND.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(
            Intent.EXTRA_TEXT,
            "Hey! Looking for a FREE & lightning fast VPN app? Just here: " +
                "https://play.google.com/store/apps/details?id=" + getPackageName()
        );
        i.setType("text/plain");
        startActivity(i);
        return true;
      case R.id.mi_settings:
        startActivityForResult(new Intent(this, SettingsActivity.class), 2);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Bound by MainActivity_ViewBinding through a debouncing listener. The first VpnState event
   * replaces that listener with connectClickListener or disconnectClickListener, so this method
   * runs only before any state arrives.
   */
  @OnClick(R.id.tsb_connect)
  public void defaultClick() {
    requestVpnPermission();
  }

  private View.OnClickListener connectClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      requestVpnPermission();
    }
  };

  /**
   * Installed for the CONNECTING, FAILED and CONNECTED states.
   */
  private View.OnClickListener disconnectClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {

      // A non-null exitDialog means a dialog is already open. It can't be cancelled, so only the two
      // buttons close it, and both clear it; a repeated tap while it is open does nothing.
      if (exitDialog == null) {
        // Stays null when no native ad has loaded yet.
        NativeAdView adView = null;
        synchronized (adLock) {
          if (nativeAd != null) {
            if (nativeAd instanceof NativeAppInstallAd) {
              adView = NativeAdViews.inflateAppInstallAd(MainActivity.this, (NativeAppInstallAd) nativeAd);
            } else if (nativeAd instanceof NativeContentAd) {
              adView = NativeAdViews.inflateContentAd(MainActivity.this, (NativeContentAd) nativeAd);
            }
            // The held ad has now been used, so the next CONNECTED loads a fresh one. nativeAd
            // itself is kept and is shown again until a new load replaces it.
            adLoadPending = true;
          }
        }

        exitDialog = new MaterialStyledDialog.Builder(MainActivity.this)
            .setTitle(R.string.dialog_disconnect_title)
            .setDescription(R.string.dialog_disconnect_body)
            .setStyle(Style.HEADER_WITH_TITLE)
            .setScrollable(true)
            .setCancelable(false)
            .withDivider(true)
            .withIconAnimation(false)
            .withDialogAnimation(true, Duration.FAST)
            .setPositiveText(R.string.dialog_disconnect_positive)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                stopVpn();
                exitDialog = null;
              }
            })
            .setNegativeText(R.string.dialog_disconnect_negative)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                exitDialog = null;
              }
            })
            .setCustomView(adView)
            .build();
        exitDialog.show();
      }
    }
  };

  /**
   * Sticky MAIN-thread subscriber: the latest state arrives on register, and every later change
   * updates the button's look, enabled state and click action.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void stateChanged(VpnState state) {
    switch (state) {
      case IDLE:
        tvStatus.setText(R.string.status_idle);
        btConnect.setEnabled(true);
        btConnect.setPassive();
        btConnect.setOnClickListener(connectClickListener);
        break;
      // FAILED shows the same connecting look and still offers disconnect, so a failed attempt is
      // presented as still in progress.
      case CONNECTING:
      case FAILED:
        tvStatus.setText(R.string.status_connecting);
        btConnect.setEnabled(true);
        btConnect.setIndeterminate();
        btConnect.setOnClickListener(disconnectClickListener);
        break;
      case CONNECTED:
        tvStatus.setText(R.string.status_connected);
        btConnect.setEnabled(true);
        btConnect.setActive();
        btConnect.setOnClickListener(disconnectClickListener);
        if (popupAd != null) {
          popupAd.forceShow();
        }
        loadNativeAd();
        break;
      // The button is disabled and keeps its last listener; a later IDLE re-enables it with the
      // connect action.
      case DISCONNECTING:
        tvStatus.setText(R.string.status_disconnecting);
        btConnect.setEnabled(false);
        btConnect.setPassive();
        break;
    }

    // INVISIBLE rather than GONE keeps the location row's space in the layout in every state; the
    // container copies the title's visibility.
    flLocationTitle.setVisibility(state == VpnState.CONNECTED ? View.VISIBLE : View.INVISIBLE);
    llLocationContainer.setVisibility(flLocationTitle.getVisibility());

    if (state == VpnState.CONNECTED) {
      // The country name comes from the fixed region code "de" in the device's display language.
      // The flag drawable is looked up by the name ic_list_de, and getIdentifier returns 0 when no
      // such drawable exists.
      String country = new Locale("", "de").getDisplayCountry();
      tvCountryName.setText(country);
      int flagId = getResources().getIdentifier("ic_list_de", "drawable", getPackageName());
      ivCountryFlag.setImageResource(flagId);
    }
  }

  @Override
  public void onBackPressed() {
    // When Chartboost reports that it handled the press, the activity stays open.
    if (Chartboost.onBackPressed()) {
      return;
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    // Dismissed here because the dialog belongs to this activity's window; clearing the field
    // keeps the rule that null means no dialog is open.
    if (exitDialog != null) {
      exitDialog.dismiss();
      exitDialog = null;
    }
    super.onDestroy();

    Chartboost.onDestroy(this);
  }

}
