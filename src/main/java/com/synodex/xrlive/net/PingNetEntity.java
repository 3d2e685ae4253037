/*
 * Carries the host, the probe count and the per-probe timeout into PingNet.ping, together with the
 * buffer that receives its output.
 */
package com.synodex.xrlive.net;

/**
 * ping的参数和结果
 */
public class PingNetEntity {
    private String host;
    private int pingCount;//次数
    private int pingWaitTime;//超时(秒)
    private StringBuffer resultBuffer;//ping的输出

    public PingNetEntity(String host, int pingCount, int pingWaitTime, StringBuffer resultBuffer) {
        this.host = host;
        this.pingCount = pingCount;
        this.pingWaitTime = pingWaitTime;
        // The buffer is stored as passed in, so the caller reads the output from its own
        // reference.
        this.resultBuffer = resultBuffer;
    }

    public String getHost() {
        return host;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getPingWaitTime() {
        return pingWaitTime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }
}
