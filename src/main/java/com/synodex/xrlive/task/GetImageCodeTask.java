/*
 * Defines the callback that tasks use to return a text result or a bitmap.
 */
package com.synodex.xrlive.task;

import android.graphics.Bitmap;

public class GetImageCodeTask {

    public static interface OnImageCodeListener{
        public void onGetCode(String code);
        public void onGetBitmap(Bitmap bitmap);
    }
}
