package com.belrefen.media.pdf;

import android.graphics.RectF;

/**
 * One word of a page's text, as its bounds on the page.
 */
class TextWord extends RectF {
}
