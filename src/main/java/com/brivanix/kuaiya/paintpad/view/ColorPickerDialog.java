/*
 * Builds a dialog with no title whose content is one horizontal row of nine square swatches, one
 * per palette colour resource. Each swatch click passes its resolved colour to a single
 * DialogColorListener made from the dialog in onCreate. The listener given to the constructor is
 * kept in mListener.
 */
package com.brivanix.kuaiya.paintpad.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.brivanix.kuaiya.paintpad.R;

/**
 * Shows the nine palette colours; a tap hands the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
    private static final int[] COLORS = {R.color.dm_paintpad_color1, R.color.dm_paintpad_color2,
            R.color.dm_paintpad_color3, R.color.dm_paintpad_color4, R.color.dm_paintpad_color5,
            R.color.dm_paintpad_color6, R.color.dm_paintpad_color7, R.color.dm_paintpad_color8,
            R.color.dm_paintpad_color9};
    final ColorSelectListener mListener;

    public ColorPickerDialog(Context context, ColorSelectListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this stays ahead of the
        // layout being set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final ColorSelectListener picked = new DialogColorListener(this);
        // 32 dp converted to pixels and truncated: at density 2.0 each swatch is 64 x 64 px, at
        // 1.5 it is 48 x 48.
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout palette = new LinearLayout(getContext());
        for (int id : COLORS) {
            // Resolved once per swatch and held in a final local, so each click handler reports
            // its own colour and not whichever one the loop reached last.
            final int color = getContext().getResources().getColor(id);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    picked.onColorSelected(color);
                }
            });
            // A LinearLayout lays its children out horizontally by default, so the nine fixed-size
            // swatches sit side by side.
            palette.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        setContentView(palette);
    }
}
