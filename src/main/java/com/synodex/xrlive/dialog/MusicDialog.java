package com.synodex.xrlive.dialog;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.MusicAdapter;
import com.synodex.xrlive.data.Song;
import com.synodex.xrlive.utils.Utils;

import java.util.ArrayList;

/**
 * 伴奏列表：列出手机里的音乐，点中的歌交给调用方播放
 */
public class MusicDialog extends DialogFragment {

    private MusicAdapter.MusicItemClickListener mMusicItemClickListener;

    public static MusicDialog newInstance() {
        return new MusicDialog();
    }

    public void setOnMusicItemClickListener(MusicAdapter.MusicItemClickListener listener) {
        mMusicItemClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.dialog_music_list, container, false);
        final ArrayList<Song> songs = loadSongs();
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        ListView listView = view.findViewById(R.id.music_list);
        listView.setEmptyView(view.findViewById(R.id.tv_music_empty));
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.dialogs2_music_item, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                if (mMusicItemClickListener != null) {
                    mMusicItemClickListener.onClick(songs.get(position));
                }
            }
        });
        return view;
    }

    /**
     * 从媒体库读本地音乐；没有读取权限或没有歌时返回空列表
     */
    private ArrayList<Song> loadSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = Utils.dip2px(getContext(), 320);
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }
}
