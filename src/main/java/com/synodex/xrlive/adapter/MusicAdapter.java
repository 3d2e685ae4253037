package com.synodex.xrlive.adapter;

import com.synodex.xrlive.data.Song;

/**
 * Holds the callback a song list uses to hand the chosen song to the background-music player.
 */
public class MusicAdapter {

    /**
     * Implemented by the song list's host, which receives the song the user picked.
     */
    public interface MusicItemClickListener {
        void onClick(Song song);
    }
}
