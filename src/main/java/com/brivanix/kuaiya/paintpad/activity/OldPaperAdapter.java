/*
 * Supplies GridView cells for the old-paper list, whose items are file path strings. Each cell
 * shows a cover picture until the activity's ThumbnailLoader fills in the image for that path.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brivanix.kuaiya.paintpad.R;
import com.brivanix.kuaiya.thumbnail.ViewTag;

import java.util.List;

class OldPaperAdapter extends ArrayAdapter {

    final DmPaintOldPaper activity;

    public OldPaperAdapter(DmPaintOldPaper activity, Context context,
            List objects) {
        super(context, 0, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = activity.mInflater.inflate(R.layout.dm_grid_img_item, null);
        } else {
            view = convertView;
        }
        String item = (String) getItem(position);
        ImageView imageview = (ImageView) view.findViewById(R.id.icon);
        // Resets a reused cell to the cover first, so it does not show the previous row's picture
        // while the new one loads.
        imageview.setImageResource(R.drawable.zapya_data_photo_cover_l);
        ViewTag viewTag = new ViewTag();
        // The tag records the position this ImageView now shows, set anew each time the cell is
        // reused.
        viewTag.requestId = position;
        imageview.setTag(viewTag);
        activity.mAsyncImageLoader.loadImage(item, imageview, position);
        return view;
    }

}
