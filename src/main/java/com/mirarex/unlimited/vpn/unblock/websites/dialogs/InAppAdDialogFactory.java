/*
 * Lets callers get a new InAppAdDialog for a given tag without knowing how it is created.
 */
package com.mirarex.unlimited.vpn.unblock.websites.dialogs;

public interface InAppAdDialogFactory {
	InAppAdDialog newDialog(String tag);
}
