/*
 * Supplies in-app ad dialogs. create returns an InAppAdConfig, so getMainCard asks that object for
 * the main dialog.
 */
package com.mirarex.unlimited.vpn.unblock.websites.config;

import com.mirarex.unlimited.vpn.unblock.websites.adconfig.InAppAdConfig;
import com.mirarex.unlimited.vpn.unblock.websites.dialogs.InAppAdDialog;
import com.mirarex.unlimited.vpn.unblock.websites.dialogs.InAppAdDialogFactory;

public class WebContentProvider implements InAppAdDialogFactory {
    public static InAppAdDialogFactory create() {
        return new InAppAdConfig();
    }

    protected WebContentProvider() {
    }

    @Override
    public InAppAdDialog newDialog(String tag) {
        return new InAppAdDialog("main")
                .setText("Content")
                .setTitle("Title")
                .setUrl("https://www.google.com");
    }

    public static InAppAdDialog getMainCard() {
        return create().newDialog("main");
    }
}
