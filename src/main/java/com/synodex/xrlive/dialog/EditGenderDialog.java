/*
 * Unlike its siblings, this picker makes no request of its own. Save reports the chosen code to
 * onRefreshListener under refresh_data_gender and closes.
 */
package com.synodex.xrlive.dialog;

import android.view.View;
import android.widget.RadioGroup;

import com.synodex.xrlive.R;

/**
 * Picks my gender (1 male, 2 female); the caller saves it when told.
 */
public class EditGenderDialog extends EditInfoDialog {

    private int gender=0;

    public EditGenderDialog() {
        setLayoutID(R.layout.dialog_edit_gender);
    }

    public void setGender(int gender){
        this.gender=gender;
    }

    @Override
    public void initView() {
        setTitle(R.string.dialogs1_edit_gender);
        final RadioGroup group=view.findViewById(R.id.rg_gender);
        // Any value other than 1, including the default 0, pre-selects female.
        group.check(gender==1?R.id.rb_male:R.id.rb_female);
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rb_male gives 1. Every other state of the group gives 2.
                int sex=group.getCheckedRadioButtonId()==R.id.rb_male?1:2;
                if(onRefreshListener!=null){
                    onRefreshListener.onRefresh("refresh_data_gender",sex);
                }
                dismiss();
            }
        });
    }
}
