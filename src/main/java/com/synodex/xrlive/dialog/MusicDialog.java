/*
 * On each view build, initView reads the local music from the media store, lists the titles, and
 * on a tap passes the Song at the same position to the listener. Titles and songs are built in one
 * loop, so list position i always matches songs.get(i). loadSongs logs runtime failures and
 * returns whatever it read before the failure.
 */
package com.synodex.xrlive.dialog;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.MusicAdapter;
import com.synodex.xrlive.data.Song;
import com.synodex.xrlive.utils.Utils;

import java.util.ArrayList;

/**
 * 伴奏列表：列出手机里的音乐，点中的歌交给调用方播放
 */
public class MusicDialog extends BaseDialog {

    private MusicAdapter.MusicItemClickListener mMusicItemClickListener;

    public static MusicDialog newInstance() {
        return new MusicDialog();
    }

    public void setOnMusicItemClickListener(MusicAdapter.MusicItemClickListener listener) {
        mMusicItemClickListener = listener;
    }

    public MusicDialog() {
        setLayoutID(R.layout.dialog_music_list);
    }

    @Override
    public void initView() {
        // Final so the click listener can index it by list position.
        final ArrayList<Song> songs = loadSongs();
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        ListView listView = view.findViewById(R.id.music_list);
        // With no songs, the empty-text view shows in place of the list.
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
    }

    /**
     * 从媒体库读本地音乐；没有读取权限或没有歌时返回空列表
     */
    private ArrayList<Song> loadSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows flagged as music are read, with columns title then file path, sorted by
            // title; getString(0) and getString(1) below follow this order.
            cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
            // query may return null, which ends the loop and leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }

    @Override
    protected int windowHeight() {
        // A fixed height of 320 dp, converted to pixels for this screen.
        return Utils.dip2px(getContext(), 320);
    }
}
