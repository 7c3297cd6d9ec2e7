/*
 * Styles every occurrence of each highlight phrase in a text with an absolute pixel size, a color
 * and optional bold. Phrases are applied in list order, and overlapping phrases each get their own
 * spans. The Context parameter is not read.
 */
package app.config;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

public class SpanTextBuilder {

    /**
     * One phrase to highlight, with its size in pixels, not dp, and a color given as an ARGB int.
     */
    public static class HighlightSpan {
        public String text;
        public int sizePx;
        public int color;
        public boolean bold;

        public HighlightSpan(String text, int sizePx, int color, boolean bold) {
            this.text = text;
            this.sizePx = sizePx;
            this.color = color;
            this.bold = bold;
        }
    }

    public static CharSequence build(Context context, String text, List<HighlightSpan> spans) {
        SpannableString result = new SpannableString(text);
        for (HighlightSpan span : spans) {
            // indexOf returns -1 for a phrase that is absent, so such a phrase adds no spans.
            int start = text.indexOf(span.text);
            while (start >= 0) {
                int end = start + span.text.length();
                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of a match from
                // taking on the style.
                result.setSpan(new AbsoluteSizeSpan(span.sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new ForegroundColorSpan(span.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (span.bold) {
                    result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching again from end skips overlapping matches: in "aaa", the phrase "aa" is
                // styled once, from 0 to 2.
                start = text.indexOf(span.text, end);
            }
        }
        return result;
    }
}
