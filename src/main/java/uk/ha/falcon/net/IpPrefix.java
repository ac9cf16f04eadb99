/*
 * Holds an address as raw bytes plus a prefix length, with JSON field names fixed for Gson. Lombok
 * generates the accessors, the constructors and content-based equality.
 */
package uk.ha.falcon.net;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents a network address with prefix length.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class IpPrefix {
    @SerializedName("ip")
    private byte[] ip;
    @SerializedName("prefixLength")
    private int prefixLength;
}
