package emoji;

import crash.handler.CrashBus;
import metadata.MetadataEntry;
import metadata.MetadataTable;

/** Entry index of the metadata table a CrashBus was built with. */
public final class VisitHelper {
    public final CrashBus repo;
    public final int index;

    public VisitHelper(CrashBus repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /** The entry's table: field 6 of the list is a vector of offsets to the entries. */
    public MetadataEntry entry() {
        MetadataTable list = (MetadataTable) repo.callbackMap;
        int vector = list.offset(6) + list.position;
        vector += list.buffer.getInt(vector);
        int item = vector + 4 + index * 4;
        return new MetadataEntry(list.buffer, item + list.buffer.getInt(item));
    }

    /** Length of the entry's code point vector (field 16), 0 when absent. */
    public int codepointLength() {
        MetadataEntry entry = entry();
        int field = entry.offset(16);
        if (field == 0) {
            return 0;
        }
        int vector = field + entry.position;
        return entry.buffer.getInt(vector + entry.buffer.getInt(vector));
    }
}
