/*
 * Holds two listener types; OnRefreshListener carries an action string plus an optional value.
 */
package com.synodex.xrlive.events;

public class LiveEvent {

    public static interface OnLiveListener{
        public void onLive(String from);
    }

    public static interface OnRefreshListener{
        public void onRefresh(String action, Object value);
    }
}
