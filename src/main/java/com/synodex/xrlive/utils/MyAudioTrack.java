package com.synodex.xrlive.utils;

/**
 * 播放PCM音频（只作为VideoPlayerView的字段类型）
 */
public class MyAudioTrack {
}
