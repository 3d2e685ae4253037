// Stand-in for the gift alpha-video player (not served by any registry): where a gift video frame keeps its alpha.
package com.meikai.giftplayer;

public enum AlphaMode {
    LeftAlphaRightColor
}
