/*
 * Opens the charge page in the inherited WebView after copying the app's stored cookies into the
 * WebView cookie store. On dismiss it fetches the user's info and passes its "xiubi" value, as
 * text, to the ChargeInterface.
 */
package com.synodex.xrlive.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import com.synodex.xrlive.YChatApplication;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recharge page in a WebView, signed in with the app's session. The payment happens on the
 * page; when the dialog closes, the balance the server now reports is handed to the listener.
 */
public class WebChargeDialog extends WebViewDialog {

    private WebChargeDialog.ChargeInterface chargeInterface;

    public interface ChargeInterface{
        void finish(String money);
    }

    public void setChargeClose(WebChargeDialog.ChargeInterface face){
        this.chargeInterface=face;
    }

    @Override
    public void initView() {
        YChatApplication app=(YChatApplication) getContext().getApplicationContext();
        CookieManager cookieManager=CookieManager.getInstance();
        // The app's cookie string is split on "; " into name=value pieces; blank pieces, such as
        // the single piece an empty string gives, are skipped.
        for(String cookie:app.getCookies().split("; ")){
            if(!cookie.trim().equals("")){
                cookieManager.setCookie(url,cookie);
            }
        }
        // Called last because the base initView loads url, and the cookies must already be set for
        // that load to carry them.
        super.initView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Context context=getContext();
        // With no listener there is nobody to tell. With no context the dialog is detached and no
        // request can be built.
        if(chargeInterface==null || context==null){
            return;
        }
        final WebChargeDialog.ChargeInterface face=chargeInterface;
        YChatApplication app=(YChatApplication) context.getApplicationContext();
        GetHttpTask task=new GetHttpTask(context);
        task.execute("https://www.live.example/index/show/userinfohome","userid="+app.getUserid()+"&r="+Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject json=new JSONObject(code.trim());
                    // Example: a reply with "xiubi": 1500 reaches the listener as "1500". A parse
                    // error is swallowed, so in that case the listener is not called at all.
                    face.finish(json.getLong("xiubi")+"");
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}
