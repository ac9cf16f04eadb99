package com.mirarex.unlimited.vpn.unblock.websites.vpn.stats;

/**
 * Download and upload rates as readable text, such as "12.5 KB/s".
 */
public class TrafficSpeed {
    private final String download;
    private final String upload;

    public TrafficSpeed(String download, String upload) {
        this.download = download;
        this.upload = upload;
    }

    public String getDownload() {
        return download;
    }

    public String getUpload() {
        return upload;
    }
}
