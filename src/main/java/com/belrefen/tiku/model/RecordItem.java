/*
 * Nodes form a tree through children; only the expand flag can change after the row is filled, as
 * the row is opened or closed.
 */
package com.belrefen.tiku.model;

import java.util.List;

/**
 * 错题/收藏按章节展开的一行：标题、题数，及可展开的下级行。
 */
public class RecordItem {

    private String title;
    private int count;
    private boolean expand;
    private List<RecordItem> children;

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Null for a node whose children were never filled, so callers check before walking it.
     */
    public List<RecordItem> getChildren() {
        return children;
    }
}
