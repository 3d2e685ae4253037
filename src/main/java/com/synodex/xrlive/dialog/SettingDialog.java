/*
 * Shows five display switches, mirrors each one into a static Config flag and keeps it in the
 * encrypted "roomconfig" store, and offers a logout that wipes the "accountinfo" store. initView
 * opens the store and sets every switch from the current Config value. onCheckedChanged then
 * updates the matching flag and writes the same boolean under a key spelled like that Config
 * field.
 */
package com.synodex.xrlive.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.synodex.xrlive.Config;
import com.synodex.xrlive.LoginActivity;
import com.synodex.xrlive.R;
import com.synodex.xrlive.security.SecuritySharedPreferences;

/**
 * 免打扰设置：屏蔽座驾特效、幸运礼物消息、礼物特效、中奖消息，是否显示连击按钮。
 * 改动立即写入Config并保存到roomconfig，启动时由Splash读回。退出登录清除保存的账号并回到登录界面。
 */
public class SettingDialog extends BaseFragmentDialog implements CompoundButton.OnCheckedChangeListener {

    /**
     * Opened in initView, which is also where the switch listeners are attached, so
     * onCheckedChanged always finds it set.
     */
    private SecuritySharedPreferences roomsetting;

    public SettingDialog() {
        setLayoutID(R.layout.dialog_setting);
    }

    @Override
    protected void initView() {
        setTitle(R.string.d2_setting_title);
        roomsetting = new SecuritySharedPreferences(getContext().getApplicationContext(), "roomconfig", Context.MODE_PRIVATE);
        bind(R.id.switch_pingbi_car, Config.pingbiCarTexiao);
        bind(R.id.switch_pingbi_xingyun, Config.pingbiXingyunGift);
        bind(R.id.switch_pingbi_texiao, Config.pingbiGiftTexiao);
        bind(R.id.switch_pingbi_zhongjiang, Config.pingbiZhongjiang);
        bind(R.id.switch_display_lianji, Config.isdisplayLianji);
        view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the whole "accountinfo" file drops every saved account entry. The login
                // screen is started before this dialog and its host activity close, so the user
                // lands there.
                SecuritySharedPreferences.SecurityEditor editor = new SecuritySharedPreferences(getContext().getApplicationContext(), "accountinfo", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();
                startActivity(new Intent(getContext(), LoginActivity.class));
                dismiss();
                getActivity().finish();
            }
        });
    }

    /**
     * The state is set before the listener is attached, so loading the current value does not fire
     * onCheckedChanged and rewrite the store.
     */
    private void bind(int id, boolean checked) {
        CompoundButton button = view.findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        String key;
        switch (button.getId()) {
            case R.id.switch_pingbi_car:
                Config.pingbiCarTexiao = checked;
                key = "pingbiCarTexiao";
                break;
            case R.id.switch_pingbi_xingyun:
                Config.pingbiXingyunGift = checked;
                key = "pingbiXingyunGift";
                break;
            case R.id.switch_pingbi_texiao:
                Config.pingbiGiftTexiao = checked;
                key = "pingbiGiftTexiao";
                break;
            case R.id.switch_pingbi_zhongjiang:
                Config.pingbiZhongjiang = checked;
                key = "pingbiZhongjiang";
                break;
            // Only the lianji switch reaches here: bind attaches this listener to five ids, and
            // the other four have their own cases.
            default:
                Config.isdisplayLianji = checked;
                key = "isdisplayLianji";
                break;
        }
        // Each change is written at once; apply saves the edit in the background.
        roomsetting.edit().putBoolean(key, checked).apply();
    }
}
