package metadata;

import java.nio.ByteBuffer;

/** A table in a flat metadata buffer: position is where it starts, its first int points back to its field table. */
public class MetadataTable {
    public final ByteBuffer buffer;
    public final int position;

    public MetadataTable(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /** Offset of the field from position, 0 when the table lacks it. */
    public int offset(int field) {
        int fields = position - buffer.getInt(position);
        return field < buffer.getShort(fields) ? buffer.getShort(fields + field) : 0;
    }
}
