package com.mirarex.unlimited.vpn.unblock.websites.adconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mirarex.unlimited.vpn.unblock.websites.config.WebContentProvider;
import com.mirarex.unlimited.vpn.unblock.websites.dialogs.InAppAdDialog;

import java.util.Set;

/**
 * Builds an in-app dialog from Remote Config keys prefixed "inappad_<tag>".
 */
public class InAppAdConfig extends WebContentProvider {

    @Override
    public InAppAdDialog newDialog(String tag) {
        FirebaseRemoteConfig fb = FirebaseRemoteConfig.getInstance();
        String key = "inappad_" + tag;

        // Check if disabled
        Set<String> keys = fb.getKeysByPrefix(key);
        String disabledKey = "inappad_" + tag + "_disabled";
        if (keys.contains(disabledKey) && fb.getBoolean(disabledKey)) {
            return null;
        }

        String title = fb.getString(key + "_title");
        String text = fb.getString(key + "_content");
        String url = fb.getString(key + "_url");
        String posTxt = fb.getString(key + "_positive");
        String negTxt = fb.getString(key + "_negative");

        // Title, content and url are required; the button labels may be empty.
        if (title == null || title.isEmpty() || text == null || text.isEmpty()
            || url == null || url.isEmpty()) {
            return null;
        }

        return new InAppAdDialog(tag)
            .setTitle(title)
            .setText(text)
            .setUrl(url)
            .setPositiveText(posTxt)
            .setNegativeText(negTxt)
            ;
    }
}
