/*
 * Nickname editor on the shared one-line layout. It saves as type nickname, reports
 * refresh_data_nickname, and refuses text that is empty after trimming.
 */
package com.synodex.xrlive.dialog;

import com.synodex.xrlive.R;

/**
 * Edits my nickname; an empty nickname is refused.
 */
public class EditNicknameDialog extends EditInfoDialog {

    public EditNicknameDialog() {
        setLayoutID(R.layout.dialog_edit_info_text);
    }

    public void setNickname(String s){
        setValue(s);
    }

    @Override
    public void initView() {
        initTextEdit(R.string.dialogs1_edit_nickname,"nickname","refresh_data_nickname",false);
    }
}
