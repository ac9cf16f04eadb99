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
            // Each value is a comma list of entries shaped "host[:port][=weight]", e.g.
            // "a.example:40=3" gives host "a.example", port 40, weight 3.
            StringTokenizer tok = new StringTokenizer(str, ",");
            while (tok.hasMoreTokens()) {
                String svr = tok.nextToken().trim();

                // The weight is parsed first because its position bounds the port substring; a bad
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

                // Without ':' the host runs up to '=' (or the end) and port is 0. A ':' placed
                // after '=' would make the port substring throw rather than parse.
                int portPos = svr.indexOf(':');
                int port;
                if (portPos < 0) {
                    portPos = weightPos;
                    port = 0;
                } else {
                    try {
                        port = Integer.parseInt(svr.substring(portPos + 1, weightPos));
                    } catch (NumberFormatException e) {
                        port = 0;
                    }
                }

                String host = svr.substring(0, portPos);
                // Entries with an empty host, such as "=5" or a blank token, are skipped.
                if (!host.isEmpty()) {
                    servers.add(((Server) new Server()
                        .setHost(host)
                        .setPort(port))
                        .setWeight(weight)
                    );
                }
            }
        }

        return servers;
    }
}
