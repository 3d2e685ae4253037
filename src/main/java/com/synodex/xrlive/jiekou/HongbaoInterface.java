/*
 * Callback reporting a finished hongbao with its amount, count, type, kouling and new balance.
 */
package com.synodex.xrlive.jiekou;

public interface HongbaoInterface {
    public void finish(long amount, int hongbaoid, String content, int hongbaonum, int hbtype, String kouling, Long newBalance);
}
