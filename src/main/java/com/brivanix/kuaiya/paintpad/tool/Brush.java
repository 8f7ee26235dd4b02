/*
 * Gives a brush's stroke style and path, and takes a renderer to draw it.
 */
package com.brivanix.kuaiya.paintpad.tool;

import android.graphics.Path;

import com.brivanix.kuaiya.paintpad.style.StrokeStyle;

/**
 * 笔刷画笔
 */
public interface Brush {
    StrokeStyle getPaintStyle();

    Path getPath();

    void setPainter(PaintRenderer painter);
}
