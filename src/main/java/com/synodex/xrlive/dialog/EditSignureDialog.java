/*
 * Signature editor on the shared one-line layout. It saves as type signature, reports
 * refresh_data_signature, and allows empty text.
 */
package com.synodex.xrlive.dialog;

import com.synodex.xrlive.R;

/**
 * Edits my signature.
 */
public class EditSignureDialog extends EditInfoDialog {

    public EditSignureDialog() {
        setLayoutID(R.layout.dialog_edit_info_text);
    }

    public void setSignature(String s){
        setValue(s);
    }

    @Override
    public void initView() {
        initTextEdit(R.string.dialogs1_edit_signature,"signature","refresh_data_signature",true);
    }
}
