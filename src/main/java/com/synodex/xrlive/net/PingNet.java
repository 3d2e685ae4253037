/*
 * Resolves the host once, then probes it pingCount times, appending one line per probe and a final
 * tally to the entity's buffer.
 */
package com.synodex.xrlive.net;

import java.net.InetAddress;

/**
 * 检测主机：解析域名后逐次探测是否可达，把每次结果写入PingNetEntity的结果中（同步，需在子线程调用）
 */
public class PingNet {

    public static PingNetEntity ping(PingNetEntity entity) {
        StringBuffer result = entity.getResultBuffer();
        try {
            InetAddress address = InetAddress.getByName(entity.getHost());
            result.append("\nPING ").append(entity.getHost()).append(" (").append(address.getHostAddress()).append(")\n");
            int received = 0;
            for (int i = 1; i <= entity.getPingCount(); i++) {
                long start = System.currentTimeMillis();
                // The wait is given in seconds and converted to milliseconds: pingWaitTime 3
                // allows 3000 ms per probe. The printed time covers the whole check.
                if (address.isReachable(entity.getPingWaitTime() * 1000)) {
                    received++;
                    result.append("from ").append(address.getHostAddress()).append(": seq=").append(i)
                            .append(" time=").append(System.currentTimeMillis() - start).append(" ms\n");
                } else {
                    result.append("seq=").append(i).append(" timeout\n");
                }
            }
            // With pingCount 0 the loop never runs and this prints "0 packets transmitted, 0
            // received".
            result.append(entity.getPingCount()).append(" packets transmitted, ").append(received).append(" received\n");
        } catch (Exception e) {
            // An unknown host or an I/O error ends the run; lines already appended stay, and no
            // tally is written.
            result.append("\nping ").append(entity.getHost()).append(" failed: ").append(e.getMessage()).append("\n");
        }
        return entity;
    }
}
