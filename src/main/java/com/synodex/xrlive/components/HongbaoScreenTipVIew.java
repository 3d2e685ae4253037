package com.synodex.xrlive.components;

import android.content.Context;

/**
 * "You grabbed N coins" banner. It is a fly-screen line: it crosses once and then reports itself to
 * the end listener.
 */
public class HongbaoScreenTipVIew extends FlyMessageItemView {

    /**
     * Declares no behaviour of its own beyond its superclass.
     */
    public HongbaoScreenTipVIew(Context context) {
        super(context);
    }
}
