/*
 * Builder-style holder for a promotional dialog. The setters store the title, text, button
 * captions and target URL, and each returns the same object so calls can be chained. show builds a
 * non-cancelable MaterialStyledDialog from these values. An instance displays at most once. The
 * positive button opens the URL in whatever app handles it, and the negative button runs the
 * caller's dismiss callback.
 */
package com.mirarex.unlimited.vpn.unblock.websites.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.mirarex.unlimited.vpn.unblock.websites.R;

@SuppressWarnings("WeakerAccess")
public class InAppAdDialog {
	private final String tag;
	/**
	 * Set after the first show, so a second show on the same instance returns false without
	 * building a dialog.
	 */
	private boolean shown = false;

	private String title;
	private String text;
	private String positiveCaption;
	private String negativeCaption;
	private String url;

	public InAppAdDialog(String tag) {
		this.tag = tag;
	}

	public InAppAdDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public InAppAdDialog setText(String text) {
		this.text = text;
		return this;
	}

	public InAppAdDialog setPositiveText(String text) {
		this.positiveCaption = text;
		return this;
	}

	public InAppAdDialog setNegativeText(String text) {
		this.negativeCaption = text;
		return this;
	}

	public InAppAdDialog setUrl(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Returns true when a dialog was built and shown, and false when this instance had already
	 * shown one.
	 */
	public boolean show(final Context context, final Runnable dismissCallback) {
		if(shown)
			return false;

		MaterialStyledDialog.Builder dialog
				= new MaterialStyledDialog.Builder(context);
		// Null or empty captions fall back to the default string resources, so callers may skip
		// the button setters; because the dialog is not cancelable, the user must tap a button to
		// close it.
		dialog.setStyle(Style.HEADER_WITH_TITLE)
				.setHeaderDrawable(R.drawable.inapp_ad_popup_header)
				.withDivider(true)
				.withDialogAnimation(true, Duration.SLOW)
				.withIconAnimation(false)
				.setTitle(title)
				.setDescription(text)
				.setCancelable(false)
				.setPositiveText((positiveCaption != null && !positiveCaption.isEmpty()) ? positiveCaption : context.getText(R.string.iaa_default_positive))
				.setNegativeText((negativeCaption != null && !negativeCaption.isEmpty()) ? negativeCaption : context.getText(R.string.iaa_default_negative))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The URL is read when the button is tapped, not when the dialog is built,
						// so setUrl must be called before then.
						intent.setData(Uri.parse(url));
						try {
							context.startActivity(intent);
						}catch (Exception e) {
							// no app can open the link
						}
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Only the negative button runs the callback; the positive button never
						// does.
						if(dismissCallback != null)
							dismissCallback.run();
					}
				}).show();
		shown = true;
		return true;
	}
}
