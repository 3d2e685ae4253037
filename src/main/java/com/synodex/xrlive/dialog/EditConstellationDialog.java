/*
 * Shows the sign names from a string array as a single-choice list. The entry equal to the current
 * value is pre-checked, and a tap passes that entry's text to the inherited save with type
 * constellation. The dialog closes only when the server accepts the save.
 */
package com.synodex.xrlive.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synodex.xrlive.R;

/**
 * Picks my zodiac sign from the twelve; a tap saves it.
 */
public class EditConstellationDialog extends EditInfoDialog {

    public EditConstellationDialog() {
        setLayoutID(R.layout.dialog_edit_constellation);
    }

    /**
     * Must be called before the view is built, because initView reads value only once to pre-check
     * a row.
     */
    public void setMyXinzuo(String xinzuo){
        this.value=xinzuo;
    }

    @Override
    public void initView() {
        setTitle(R.string.dialogs1_edit_constellation);
        final String[] signs=getResources().getStringArray(R.array.dialogs1_constellations);
        ListView listView=view.findViewById(R.id.lv_constellation);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_single_choice,signs));
        // Matching is by exact text. If value matches no entry, as with the empty default, no row
        // starts checked.
        for(int i=0;i<signs.length;i++){
            if(signs[i].equals(value)){
                listView.setItemChecked(i,true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped sign's display text is what gets sent and reported.
                save("constellation",signs[position],"refresh_data_constellation");
            }
        });
    }
}
