/*
 * Receives selected words grouped by line: start, words, then end.
 */
package com.belrefen.media.pdf;

/**
 * Takes the words TextSelector finds inside a selection, one line at a time.
 */
interface TextProcessor {

    void onStartLine();

    void onWord(TextWord word);

    void onEndLine();
}
