/*
 * Callback interfaces, grouped as nested types, for clicks and events in room lists, chat
 * messages, gifts and horn sending.
 */
package com.synodex.xrlive.events;

import android.view.View;

import com.synodex.xrlive.data.Gift;
import com.synodex.xrlive.data.RoomItemData;

import org.json.JSONObject;

public class RoomItemEvent {

    public static interface OnItemClickListener{
        public void onItemClick(View view, RoomItemData data);
    }

    public static interface OnItemYinshenClickListener{
        public void onItemYinshenClick(View view, RoomItemData data, boolean yinshen);
    }

    public static interface OnCarItemClickListener{
        public void onItemClick(View view, int id);
    }

    /**
     * Handed by the room message page to its MessageAdapter; it carries the clicked view and a
     * userid.
     */
    public static interface OnMessageClickListener{
        public void onMessageClick(View view, int userid);
    }

    public static interface OnClearListListener{
        public void onFinish();
    }

    public static interface OnGiftItemClickListener{
        public void onGiftItemClick(View view, Gift gift);
    }

    public static interface OnGiftTimeListener{
        public void onFinished();
    }

    public static interface OnHongbaoRecordClickListener{
        public void onItemClick(View view, JSONObject hongbao);
    }

    /**
     * RoomSendHornDialog calls onSend after the server accepts a horn. It passes the trimmed text,
     * the reply's giftid (0 when absent) and the checkbox state.
     */
    public static interface OnHornListener{
        public void onSend(String message, Long giftid, Boolean tiaozhuan);
    }

    public static interface OnClickSendGiftListener{
        public void onSendClick(Gift gift, int giftnum);
    }
}
