/*
 * Profession editor on the shared one-line layout. It saves as type profession, reports
 * refresh_data_professional, and sends empty text too.
 */
package com.synodex.xrlive.dialog;

import com.synodex.xrlive.R;

/**
 * Edits my profession.
 */
public class EditProfessionalDialog extends EditInfoDialog {

    public EditProfessionalDialog() {
        setLayoutID(R.layout.dialog_edit_info_text);
    }

    public void setProfessional(String s){
        setValue(s);
    }

    @Override
    public void initView() {
        initTextEdit(R.string.dialogs1_edit_profession,"profession","refresh_data_professional",true);
    }
}
