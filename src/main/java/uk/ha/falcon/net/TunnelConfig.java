/*
 * Holds tunnel settings read from JSON by Gson: the assigned address, MTU, routes, DNS servers,
 * ports, keep-alive and timeout. Lombok generates accessors and equality.
 */
package uk.ha.falcon.net;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * The tunnel configuration.
 */
@Getter
@Setter
@EqualsAndHashCode
public class TunnelConfig {
    @SerializedName("assignedAddress")
    private IpPrefix assignedAddress;
    @SerializedName("mtu")
    private int mtu;
    @SerializedName("routes")
    private List<IpPrefix> routes;
    @SerializedName("dnsServers")
    private List<String> dnsServers;
    @SerializedName("ports")
    private List<Integer> ports;
    /**
     * A boxed Integer stays null when the JSON omits it, while mtu, a plain int, defaults to 0.
     */
    @SerializedName("keepAliveSeconds")
    private Integer keepAliveSeconds;
    @SerializedName("timeoutSeconds")
    private Integer timeoutSeconds;
}
