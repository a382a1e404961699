/*
 * Adapter and Filter for a text list that match a typed query against each item's text and the
 * initials of its pinyin readings. The constructor precomputes one set of initials for each item,
 * in the same order as the array. The filter snapshots the full list on first use and searches
 * that snapshot off the main thread. publishResults then swaps the matches into the list that
 * getCount, getItem and getView read.
 */
package com.belrefen.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PinyinFilterAdapter<T> extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    private List<Set<String>> itemPinyinSets;
    private List<T> items;
    private int layoutRes;
    private final Object lock = new Object();
    private ArrayList<T> originalItems;
    private PinyinFilterAdapter<T>.PinyinItemFilter filter;
    private int textViewId = 0;
    private int maxResults = 10;

    
    
    /**
     * Arrays.asList gives a fixed-size list backed by the array. textViewId is passed as 0, so the
     * row layout's root must itself be a TextView. A maxResults of 0 or less means no limit.
     */
    public PinyinFilterAdapter(Context context, int textViewResourceId, T[] objects, int maxResults) {
		super();
		this.init(context, textViewResourceId, 0 ,Arrays.asList(objects));
		this.itemPinyinSets = this.buildPinyinSets(objects);
		
		this.maxResults = maxResults;
	}

	private View createItemView(int position, View convertView, ViewGroup parent, int resource) {
        // Reuses a recycled row when one is given, so only its text is rebound.
        if (convertView == null)
            convertView = inflater.inflate(resource, parent, false);
        TextView text;
        try {
            if (this.textViewId == 0)
                text = (TextView) convertView;
            else
                text = (TextView) convertView.findViewById(this.textViewId);
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }
        text.setText(((T)getItem(position)).toString());
        return convertView;
    }

    private List<Set<String>> buildPinyinSets(T[] objects) {
        List<Set<String>> pinyinSets = new ArrayList<Set<String>>();                
        PinyinMatcher pinyin = new PinyinMatcher();
        for (int i=0; i<objects.length ;i++) {
            pinyinSets.add(pinyin.getPinyinHeads(((T)objects[i]).toString()));
        }
        return pinyinSets;
    }

    private void init(Context context, int resource, int textViewId, List<T> objects) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = resource;
        this.items = objects;
        this.textViewId = textViewId;
    }

    @SuppressWarnings("unchecked")
	public <T> List<T> toList(Set<T> set) {
       return new ArrayList<T>(set);
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null)
            this.filter = new PinyinItemFilter();
        return this.filter;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, layoutRes);
    }

    private class PinyinItemFilter extends Filter { 
        @Override
        @SuppressWarnings("unchecked")
		protected FilterResults performFiltering(CharSequence prefix) {

            // Create new results object
            FilterResults results = new FilterResults();

            // Get the original objects if null
            if (originalItems == null) {
                // The snapshot is assigned only here, which keeps index i of originalItems aligned
                // with itemPinyinSets even after items has been replaced by earlier results.
                synchronized(lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }
            // An empty query returns a copy of the full list.
            if (prefix == null || prefix.length() == 0) {
                synchronized(lock) {
                    ArrayList<T> list = new ArrayList<T>(originalItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Match against the item text and its pinyin initials
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<T> objects = originalItems;

                int count = objects.size();
                
                // The HashSet merges repeat additions of the same item, one for each matching
                // initials string, but it does not keep list order.
                Set<T> selection = new HashSet<T>(count);                
                for (int i=0; i<count; i++) {
                    T item = (T)objects.get(i);
                    String itemString = item.toString();
                    
                    String lcs = itemString.toLowerCase();      
                    Set<String> itemPinyins = itemPinyinSets.get(i);
                    for (String itemPinyin : itemPinyins) {
                    	String lcitemPinyin = itemPinyin.toString();
                    	lcitemPinyin = lcitemPinyin.toLowerCase();
                    	// Matching is a case-insensitive substring test, so "zg" matches the
                    	// initials "zgr" and "ab" matches the text "CAB".
                    	if (lcitemPinyin.indexOf(prefixString)!=-1 || lcs.indexOf(prefixString)!=-1){
                    		selection.add(item);
                    	}
                    }
                    // With maxResults 10, the loop stops once the tenth distinct item is added,
                    // and later items are never examined.
                    if(maxResults>0 && selection.size()>(maxResults-1)){
                        break;
                    }
                }

                List<T> finalValues = toList(selection);
    
                results.values = finalValues;
                results.count = finalValues.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
		protected void publishResults(CharSequence prefix, FilterResults results) {

            // The matches replace the displayed list. Zero matches invalidate the data set instead
            // of reporting a change.
            items = (List<T>)results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
