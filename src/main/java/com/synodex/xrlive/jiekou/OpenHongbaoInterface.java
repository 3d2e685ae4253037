/*
 * Callback reporting an opened hongbao's id, amount and kouling.
 */
package com.synodex.xrlive.jiekou;

public interface OpenHongbaoInterface {
    public void finish(int hongbaoid, Long amount, String kouling);
}
