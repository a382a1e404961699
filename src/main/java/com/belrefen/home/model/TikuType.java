/*
 * A two-level node: a row fills only tkList, and a single button fills the other fields.
 */
package com.belrefen.home.model;

import java.util.List;

/**
 * A question-bank type button of HomeTkTypeItemView (text, icon and its position), or a row of
 * up to four of them in tkList.
 */
public class TikuType {

    public List<TikuType> tkList;
    public String str;
    public int drawId;
    public int position;
}
