/*
 * One chat page backed by a list of JSON messages that is handed to its MessageAdapter. Messages
 * and click listeners may arrive before the view exists. In that case addMessage only appends to
 * the list and initEvent only stores the listeners, and onCreateView later builds the adapter from
 * both. The adapter outlives view teardown while the RecyclerView reference is cleared, so later
 * messages update the adapter without scrolling.
 */
package com.synodex.xrlive.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.MessageAdapter;
import com.synodex.xrlive.adapter.SpaceMessageItemDecoration;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.jiekou.HongbaoCaiInterface;
import com.synodex.xrlive.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 多人房间的一页聊天消息（公聊/私聊/公告/礼物/喇叭）。页面不可见时收到的消息先存着，创建视图时一起显示。
 */
public class RoomMessagePageFragment extends Fragment {

    private RecyclerView messageList;
    private MessageAdapter messageAdapter;
    private ArrayList<JSONObject> messages = new ArrayList<>();
    private RoomItemEvent.OnMessageClickListener mOnMessageClickListener;
    private HongbaoCaiInterface mHongbaoCaiInterface;

    public RoomMessagePageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_message_page, container, false);
        // Built only on the first view creation; later views reuse the same adapter and its
        // messages.
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(getContext(), messages);
            // 多人房间的消息字段
            messageAdapter.roomType = 2;
            messageAdapter.setOnMessageClickListener(mOnMessageClickListener);
            messageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);
        }
        messageList = view.findViewById(R.id.message_list);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setAdapter(messageAdapter);
        messageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 4)));
        // Jumps to the newest message, including ones buffered while no view existed.
        toScroolBotton();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that toScroolBotton does not scroll a list that is no longer shown.
        messageList = null;
    }

    public void initEvent(RoomItemEvent.OnMessageClickListener onMessageClickListener, HongbaoCaiInterface hongbaoCaiInterface) {
        mOnMessageClickListener = onMessageClickListener;
        mHongbaoCaiInterface = hongbaoCaiInterface;
        // If the adapter already exists it gets the new listeners directly; otherwise onCreateView
        // applies them.
        if (messageAdapter != null) {
            messageAdapter.setOnMessageClickListener(onMessageClickListener);
            messageAdapter.setOnHongbaoCaiInterface(hongbaoCaiInterface);
        }
    }

    public void addMessage(JSONObject message) {
        if (messageAdapter != null) {
            // 超过200条时删掉最早的100条
            messageAdapter.clear();
            messages.add(message);
            // The position is the fragment list's last index: with 5 messages the new one is
            // reported at 4.
            messageAdapter.notifyItemInserted(messages.size() - 1);
            toScroolBotton();
        } else {
            messages.add(message);
        }
    }

    public void toScroolBotton() {
        // Skips when there is no view, or no message, where the target index would be -1.
        if (messageList != null && messages.size() > 0) {
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    public void clearAllMessage() {
        if (messageAdapter != null) {
            messageAdapter.clearAll();
        } else {
            // Before the adapter exists, only the buffered list is emptied.
            messages.clear();
        }
    }
}
