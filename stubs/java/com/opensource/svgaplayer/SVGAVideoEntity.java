// Stand-in for the SVGA animation player (not served by any registry): a parsed animation, known only by where it came from.
package com.opensource.svgaplayer;

import java.net.URL;

public class SVGAVideoEntity {
    private final URL source;

    SVGAVideoEntity(URL source) {
        this.source = source;
    }
}
