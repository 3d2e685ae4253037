package com.synodex.xrlive.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 执行系统ping命令，把输出逐行写入PingNetEntity的结果中（同步，需在子线程调用）
 */
public class PingNet {

    public static PingNetEntity ping(PingNetEntity entity) {
        StringBuffer result = entity.getResultBuffer();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(entity.getPingCount()),
                    "-w", String.valueOf(entity.getPingWaitTime()), entity.getHost()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
            reader.close();
            if (process.waitFor() != 0) {
                result.append("ping ").append(entity.getHost()).append(" failed\n");
            }
        } catch (Exception e) {
            result.append("ping ").append(entity.getHost()).append(" failed: ").append(e.getMessage()).append("\n");
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return entity;
    }
}
