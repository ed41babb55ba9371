package emoji;

import java.util.ArrayList;

/** The emoji entries added, each with the range of its code points. */
public final class TextBuffer {
    public final ArrayList<VisitHelper> entries;
    public final ArrayList<int[]> ranges;

    public TextBuffer(int capacity) {
        entries = new ArrayList<>(capacity);
        ranges = new ArrayList<>(capacity);
    }

    public void add(VisitHelper entry, int start, int end) {
        entries.add(entry);
        ranges.add(new int[] {start, end});
    }
}
