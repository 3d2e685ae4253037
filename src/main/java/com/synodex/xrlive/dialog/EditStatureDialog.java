/*
 * Height editor on the shared one-line layout. It saves as type stature, reports
 * refresh_data_stature, and allows empty text.
 */
package com.synodex.xrlive.dialog;

import com.synodex.xrlive.R;

/**
 * Edits my height.
 */
public class EditStatureDialog extends EditInfoDialog {

    public EditStatureDialog() {
        setLayoutID(R.layout.dialog_edit_info_text);
    }

    public void setMystature(String s){
        setValue(s);
    }

    @Override
    public void initView() {
        initTextEdit(R.string.dialogs1_edit_stature,"stature","refresh_data_stature",true);
    }
}
