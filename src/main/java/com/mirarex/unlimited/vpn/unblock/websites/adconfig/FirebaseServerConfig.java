package com.mirarex.unlimited.vpn.unblock.websites.adconfig;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mirarex.unlimited.vpn.unblock.websites.config.ServerConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Builds the server list from every Remote Config key starting with "servers_", one key per
 * country.
 */
public class FirebaseServerConfig extends ServerConfig {

    @Override
    protected List<Server> getServers() {
        List<Server> servers = new LinkedList<>();

        FirebaseRemoteConfig fb = FirebaseRemoteConfig.getInstance();
        Set<String> countries = fb.getKeysByPrefix("servers_");
        Log.d("FbServerConf", "servers country count="+countries.size());

        for (String country : countries) {
            String str = fb.getString(country);
            Log.d("FbServerConf", country + " => " + str);
            // Each value is a comma list of entries shaped "host[:ping][=weight]", e.g.
            // "a.example:40=3" gives host "a.example", ping 40, weight 3.
            StringTokenizer tok = new StringTokenizer(str, ",");
            while (tok.hasMoreTokens()) {
                String svr = tok.nextToken().trim();

                // The weight is parsed first because its position bounds the ping substring; a bad
                // weight keeps 1.
                int weightPos = svr.indexOf('=');
                int weight = 1;
                if (weightPos < 0) {
                    weightPos = svr.length();
                } else {
                    try {
                        weight = Integer.parseInt(svr.substring(weightPos + 1));
                    } catch (NumberFormatException e) {
                        // keep the default weight
                    }
                }

                // Without ':' the host runs up to '=' (or the end) and ping is 0. A ':' placed
                // after '=' would make the ping substring throw rather than parse.
                int pingPos = svr.indexOf(':');
                int ping;
                if (pingPos < 0) {
                    pingPos = weightPos;
                    ping = 0;
                } else {
                    try {
                        ping = Integer.parseInt(svr.substring(pingPos + 1, weightPos));
                    } catch (NumberFormatException e) {
                        ping = 0;
                    }
                }

                String host = svr.substring(0, pingPos);
                // Entries with an empty host, such as "=5" or a blank token, are skipped.
                if (!host.isEmpty()) {
                    servers.add(((Server) new Server()
                        .setHost(host)
                        .setPing(ping))
                        .setWeight(weight)
                    );
                }
            }
        }

        return servers;
    }
}
