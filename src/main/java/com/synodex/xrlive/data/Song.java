/*
 * Immutable pair of a track's display title and the file path or URL it plays from.
 */
package com.synodex.xrlive.data;

/**
 * 背景音乐
 */
public class Song {
    private String title;//歌名
    private String fileUrl;//文件路径或地址

    public Song(String title, String fileUrl) {
        this.title = title;
        this.fileUrl = fileUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
