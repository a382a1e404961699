package com.belrefen.common.ui.wheel;

/**
 * Items of a WheelView taken from an array; each is shown through toString.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;
    private final int count;

    /**
     * @param count how many items from the start of the array the wheel offers
     */
    public ArrayWheelAdapter(T[] items, int count) {
        this.items = items;
        this.count = Math.min(count, items.length);
    }

    public int getItemsCount() {
        return count;
    }

    public String getItem(int index) {
        if (index < 0 || index >= count || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }
}
