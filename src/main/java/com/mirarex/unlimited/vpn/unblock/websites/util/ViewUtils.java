/*
 * Runs a task once, at the first global layout pass of a view, by registering a layout listener
 * that removes itself before running the task.
 */
package com.mirarex.unlimited.vpn.unblock.websites.util;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {
	public static void runOnFirstLayout(final View v, final Runnable r) {
		final ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
				// The observer captured at registration may no longer be alive, so a dead one is
				// replaced by the view's current observer before the listener is removed.
				ViewTreeObserver ob = vto.isAlive() ? vto : v.getViewTreeObserver();
				removeLayoutListener(ob, this);
				r.run();
				}
				});
	}

	public static void removeLayoutListener(ViewTreeObserver vto,
											ViewTreeObserver.OnGlobalLayoutListener listener) {
		// removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older versions have
		// only the older-named method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			vto.removeOnGlobalLayoutListener(listener);
		else
			vto.removeGlobalOnLayoutListener(listener);
	}
}
