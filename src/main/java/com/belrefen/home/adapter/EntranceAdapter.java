/*
 * Supplies the home entrance grid: one cell per icon, each showing the icon and the name at the
 * same index. Icons default to four drawables and names to a string array resource; both can be
 * swapped through the setters.
 */
package com.belrefen.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberix.tiku.funds.R;

public class EntranceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private int defaultIndex = -1;
    private int selectedIndex = defaultIndex;
    private int[] icons = new int[]{
            R.drawable.icon_home_store,
            R.drawable.icon_home_tiku,
            R.drawable.icon_home_latest_point,
            R.drawable.icon_home_consult
    };
    /**
     * Indexed alongside icons, so it must hold at least icons.length entries or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] names;

    public EntranceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        names = context.getResources().getStringArray(R.array.new_home_entrance_names);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Replacing icons or names does not redraw cells already shown; the caller has to call
     * notifyDataSetChanged.
     */
    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    @Override
    public int getCount() {
        // The icon array alone sets the cell count.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell and ignores convertView, so nothing from a recycled view
        // carries over.
        View view = inflater.inflate(R.layout.home_item_entrance, parent, false);
        ImageView img = (ImageView) view.findViewById(R.id.home_entrance_img);
        TextView text = (TextView) view.findViewById(R.id.home_entrance_text);

        img.setImageResource(icons[position]);
        text.setText(names[position]);

        return view;
    }
}
