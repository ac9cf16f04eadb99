/*
 * Turns AdMob native ads into views ready to show. Each method inflates a layout, looks up every
 * asset view by id, registers it with the ad view so the SDK knows which view shows which asset,
 * fills it from the ad, and binds the ad last. One method handles app-install ads and the other
 * content ads; both are static and share no state.
 */
package com.mirarex.unlimited.vpn.unblock.websites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class NativeAdViews {

    /**
     * Returns a detached view that the caller must add to a parent. Icon, headline, body and
     * call-to-action are filled without null checks, while rating, store and price are hidden when
     * the ad lacks them.
     */
    public static NativeAppInstallAdView inflateAppInstallAd(Context context, NativeAppInstallAd ad) {
        // Inflating with a null root leaves the view unattached, so layout params from the XML
        // root only apply once a parent adds it.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.native_app_install_ad, null);
        ImageView imageView;
        TextView textView;
        RatingBar ratingBar;
        Button button;

        // find and setup app icon
        imageView = (ImageView) adView.findViewById(R.id.naia_iv_app_icon);
        adView.setIconView(imageView);
        imageView.setImageDrawable(ad.getIcon().getDrawable());

        // find and setup title view
        textView = (TextView) adView.findViewById(R.id.naia_tv_title);
        adView.setHeadlineView(textView);
        textView.setText(ad.getHeadline());

        // find and setup (optional) rating view
        ratingBar = (RatingBar) adView.findViewById(R.id.naia_rb_rating);
        adView.setStarRatingView(ratingBar);
        if (ad.getStarRating() == null) {
            // INVISIBLE rather than GONE keeps the row's space, so the surrounding layout does not
            // shift between ads with and without a rating.
            ratingBar.setVisibility(View.INVISIBLE);
        } else {
            ratingBar.setRating(ad.getStarRating().floatValue());
        }

        // find and setup body view
        textView = (TextView) adView.findViewById(R.id.naia_tv_body);
        adView.setBodyView(textView);
        textView.setText(ad.getBody());

        // find and setup (optional) store view
        textView = (TextView) adView.findViewById(R.id.naia_tv_store);
        adView.setStoreView(textView);
        if (ad.getStore() == null) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(ad.getStore());
        }

        // find and setup (optional) price view
        textView = (TextView) adView.findViewById(R.id.naia_tv_price);
        adView.setPriceView(textView);
        if (ad.getPrice() == null) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(ad.getPrice());
        }

        // find and setup call-to-action view
        button = (Button) adView.findViewById(R.id.naia_bt_cta);
        adView.setCallToActionView(button);
        button.setText(ad.getCallToAction());

        // apply ad
        adView.setNativeAd(ad);

        return adView;
    }

    /**
     * Same flow for content ads. Here a missing advertiser is hidden with INVISIBLE, while a
     * missing logo or image uses GONE and gives up its space.
     */
    public static NativeContentAdView inflateContentAd(Context context, NativeContentAd ad) {
        NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.native_content_ad, null);
        TextView textView;
        ImageView imageView;
        Button button;

        // find and setup title view
        textView = (TextView) adView.findViewById(R.id.nca_tv_title);
        adView.setHeadlineView(textView);
        textView.setText(ad.getHeadline());

        // find and setup body view
        textView = (TextView) adView.findViewById(R.id.nca_tv_body);
        adView.setBodyView(textView);
        textView.setText(ad.getBody());

        // find and setup (optional) advertiser view
        textView = (TextView) adView.findViewById(R.id.nca_tv_advertiser);
        adView.setAdvertiserView(textView);
        if (ad.getAdvertiser() == null) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(ad.getAdvertiser());
        }

        // find and setup call-to-action button
        button = (Button) adView.findViewById(R.id.nca_bt_cta);
        adView.setCallToActionView(button);
        button.setText(ad.getCallToAction());

        // find and setup logo
        imageView = (ImageView) adView.findViewById(R.id.nca_iv_logo);
        adView.setLogoView(imageView);
        if (ad.getLogo() == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(ad.getLogo().getDrawable());
        }

        // find and setup image
        imageView = (ImageView) adView.findViewById(R.id.nca_image);
        adView.setImageView(imageView);
        // Only the first image of the list is shown; a null or empty list collapses the view.
        if (ad.getImages() != null && !ad.getImages().isEmpty()) {
            imageView.setImageDrawable(ad.getImages().get(0).getDrawable());
        } else {
            imageView.setVisibility(View.GONE);
        }

        // apply ad
        adView.setNativeAd(ad);

        return adView;
    }
}
