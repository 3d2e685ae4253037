/*
 * Runs a WeChat login through ShareSDK and reports the outcome to a WxListener. weChatMobLogin
 * records policy consent and warns with a toast when the WeChat client is missing, but carries on
 * anyway. It then clears any existing authorization, attaches a listener and calls showUser and
 * authorize. Only callbacks for the user-info action reach WxListener: completion passes the
 * stored token, while errors and cancels call onFail.
 */
package com.synodex.xrlive.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;

import java.util.HashMap;

public class WxPlatformUtil {

    void weChatMobLogin(Activity activity, WxListener listener) {
        MobSDK.submitPolicyGrantResult(true,null);

        Platform wx = ShareSDK.getPlatform(Wechat.NAME);

        if (wx.isClientValid()) {
            Log.d("ShareSDK", "可用客户端");
        } else {
            Toast.makeText(activity, "微信未安装,请先安装微信", Toast.LENGTH_LONG).show();
        }
        if (wx.isAuthValid()) {
            // Removing a still-valid account forces a fresh login instead of reusing the old
            // authorization.
            wx.removeAccount(true);
        }
        wx.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Callbacks for any other action are only logged.
                if (i == Platform.ACTION_USER_INFOR) {
                    listener.onComplete(platform.getDb().getToken());
                }
                Log.d("ShareSDK", "onComplete ----> " + " 登录成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                Log.d("ShareSDK", "onError ----> " + " 登录失败$throwable");
                Log.d("ShareSDK", "onError ----> " + " 登录失败" + throwable.getStackTrace().toString());
                Log.d("ShareSDK", "onError ----> " + " 登录失败" + throwable.getMessage());
                if (i == Platform.ACTION_USER_INFOR) {
                    listener.onFail();
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("ShareSDK", "onCancel ----> " + " 登录取消");
                if (i == Platform.ACTION_USER_INFOR) {
                    listener.onFail();
                }
            }
        });

        // The listener is attached before showUser and authorize so that their callbacks are not
        // missed.
        wx.SSOSetting(false);
        wx.showUser(null);

        ShareSDK.setActivity(activity);
        wx.authorize();//单独授权

    }

    /**
     * Implemented by callers; onFail carries no cause, which is only logged.
     */
    interface WxListener {
        void onComplete(String token);

        void onFail();
    }
}
