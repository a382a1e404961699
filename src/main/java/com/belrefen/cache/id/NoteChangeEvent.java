/*
 * Immutable event value: the four fields are set once in the constructor and only read afterwards.
 * A receiver showing several questions needs both itemId and index to pick out one note.
 */
package com.belrefen.cache.id;

/**
 * Posted on the RxBus when the student collects or un-collects a note of a question, so the
 * question page showing that note updates it.
 */
public class NoteChangeEvent {
    private final int index;
    /**
     * A count after the change rather than a difference, so a receiver can show it directly.
     */
    private final int follows;
    private final boolean collected;
    private final int itemId;

    /**
     * @param index     the note's position in the question's note list
     * @param follows   how many students now collect the note
     * @param collected whether this student now collects it
     * @param itemId    the question (for a sub-question, its parent) the note belongs to
     */
    public NoteChangeEvent(int index, int follows, boolean collected, int itemId) {
        this.index = index;
        this.follows = follows;
        this.collected = collected;
        this.itemId = itemId;
    }

    public int getIndex() {
        return index;
    }

    public int getFollows() {
        return follows;
    }

    public boolean isCollected() {
        return collected;
    }

    public int getItemId() {
        return itemId;
    }
}
