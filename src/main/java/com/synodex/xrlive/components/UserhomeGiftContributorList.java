package com.synodex.xrlive.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Row of the top three gift contributors' avatars on a profile. The owner makes a tap on it open
 * the full contributor rank.
 */
public class UserhomeGiftContributorList extends LinearLayout {
    /**
     * Three places in rank order; setDatas never shows more entries than this.
     */
    private ImageView[] mAvatarImgs = new ImageView[3];

    public UserhomeGiftContributorList(Context context) {
        this(context, null);
    }

    public UserhomeGiftContributorList(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.userhome_gift_contributor_list, this, true);
        mAvatarImgs[0] = view.findViewById(R.id.img_contributor_1);
        mAvatarImgs[1] = view.findViewById(R.id.img_contributor_2);
        mAvatarImgs[2] = view.findViewById(R.id.img_contributor_3);
    }

    /**
     * Each entry carries the contributor's avatar id as "uid"; places without an entry are hidden.
     */
    public void setDatas(JSONArray datas) {
        for (int i = 0; i < mAvatarImgs.length; i++) {
            // Every place starts hidden, so places left from a longer earlier list disappear when
            // the new list is shorter.
            mAvatarImgs[i].setVisibility(View.GONE);
            try {
                // datas must not be null; only JSONException is caught here.
                if (i < datas.length()) {
                    // A missing or non-numeric "uid" throws, and only this place stays hidden; the
                    // other places are still filled.
                    int uid = datas.getJSONObject(i).getInt("uid");
                    mAvatarImgs[i].setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load("https://www.live-host.example/uc_server/avatar.php?uid=" + uid)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarImgs[i]);
                }
            } catch (JSONException e) {
            }
        }
    }
}
