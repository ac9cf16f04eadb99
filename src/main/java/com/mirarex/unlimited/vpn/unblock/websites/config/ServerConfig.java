/*
 * Picks a VPN server by weighted random choice and reports whether any server exists. Each static
 * entry point builds a new instance through create, which returns a FirebaseServerConfig, so the
 * list comes from whatever getServers that instance uses.
 */
package com.mirarex.unlimited.vpn.unblock.websites.config;

import android.util.Log;

import com.mirarex.unlimited.vpn.unblock.websites.ServersAvailableEvent;
import com.mirarex.unlimited.vpn.unblock.websites.adconfig.FirebaseServerConfig;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.ServerInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ServerConfig {

    public static ServerConfig create() {
        return new FirebaseServerConfig();
    }

    protected ServerConfig() {
    }

    protected List<Server> getServers() {
        return Arrays.asList(
                (Server) new Server().setHost("203.0.113.10"));
    }

    public static ServerInfo selectServer() {
        return create().pickServer();
    }

    public ServerInfo pickServer() {
        List<Server> servers = getServers();
        if (servers.isEmpty()) {
            Log.w("ServerConfig", "servers seems to be empty!");
            return null;
        }

        Random random = new Random(System.currentTimeMillis());
        int totalWeight = 0;
        for (Server info : servers) {
            totalWeight += info.weight;
        }

        // all servers have zero weight
        if (totalWeight == 0) {
            return servers.get(random.nextInt(servers.size()));
        }

        // Walks the cumulative weights. With weights 1 and 3 the total is 4: a draw of 0 picks the
        // first server, and draws of 1 to 3 pick the second.
        int rndWeight = random.nextInt(totalWeight);
        int currWeight = 0;
        for (Server info : servers) {
            currWeight += info.weight;
            if (currWeight > rndWeight) {
                return info;
            }
        }
        return null;
    }

    public static void postAvailability() {
        // Posted as sticky, so subscribers that register later still get the last value.
        EventBus.getDefault().postSticky(new ServersAvailableEvent(!create().getServers().isEmpty()));
    }

    public static class Server extends ServerInfo {
        /**
         * Defaults to 1, so servers without an explicit weight are equally likely.
         */
        private int weight = 1;

        public Server setWeight(int weight) {
            this.weight = weight;
            return this;
        }
    }
}
