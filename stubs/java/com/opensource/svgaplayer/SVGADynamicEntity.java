// Stand-in for the SVGA animation player (not served by any registry): texts the app puts into named slots of an animation.
package com.opensource.svgaplayer;

import android.text.TextPaint;

import java.util.HashMap;

public class SVGADynamicEntity {
    final HashMap<String, String> texts = new HashMap<String, String>();
    final HashMap<String, TextPaint> textPaints = new HashMap<String, TextPaint>();

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        texts.put(forKey, text);
        textPaints.put(forKey, textPaint);
    }
}
