/*
 * Reads IPv4 source and destination addresses out of raw packet bytes and compares byte ranges.
 * The start argument is where the IPv4 header begins in the array. The address readers return null
 * instead of throwing when the four address bytes would run past the array.
 */
package uk.ha.falcon.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Utility class to help read IPv4 packet information from packet headers.
 * <pre>


     0                   1                   2                   3

     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1

    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

    |Version|  IHL  |Type of Service|          Total Length         |

    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

    |         Identification        |Flags|      Fragment Offset    |

    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

    |  Time to Live |    Protocol   |         Header Checksum       |

    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

    |                       Source Address                          |

    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

    |                    Destination Address                        |

    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

    |                    Options                    |    Padding    |

    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * </pre>
 */
public class AddressUtil {

    /**
     * The source address starts 12 bytes into the IPv4 header, as the diagram above shows.
     */
    private static final int SOURCE_OFFSET = 12;
    private static final int DESTINATION_OFFSET = 16;

    /**
     * Copies exactly four bytes; a 4-byte array always gives an IPv4 InetAddress, so the catch
     * only guards the checked exception.
     */
    public static InetAddress readAddress(final byte[] data, final int offset) {
        final int end = offset + 4;
        InetAddress address = null;
        try {
            address = InetAddress.getByAddress(Arrays.copyOfRange(data, offset, end));
        } catch (UnknownHostException e) {
            // the address stays null
        }
        return address;
    }

    public static InetAddress readSourceAddress(final byte[] packet, final int start) {
        final int offset = start + SOURCE_OFFSET;
        // With start 0 the array needs at least 16 bytes, covering bytes 12 to 15.
        if(offset + 4 <= packet.length) {
            return readAddress(packet, offset);
        } else {
            return null;
        }
    }

    public static InetAddress readDestinationAddress(final byte[] packet, final int start) {
        final int offset = start + DESTINATION_OFFSET;
        // With start 0 the array needs at least 20 bytes, covering bytes 16 to 19.
        if(offset + 4 <= packet.length) {
            return readAddress(packet, offset);
        } else {
            return null;
        }
    }

    /**
     * Returns false when either region runs past its array, and true for size 0. Otherwise it
     * compares the two regions byte by byte and stops at the first difference.
     */
    public static boolean regionMatches(final byte[] input, final int start, final byte[] target, final int offset, final int size) {
        if(start + size > input.length) {
            return false;
        }

        if(offset + size > target.length) {
            return false;
        }

        for(int i = 0; i < size; i++) {
            if(input[start + i] != target[offset + i]) {
                return false;
            }
        }
        return true;
    }
}
