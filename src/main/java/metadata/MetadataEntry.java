package metadata;

import java.nio.ByteBuffer;

/** One emoji's table in the metadata buffer. */
public final class MetadataEntry extends MetadataTable {
    public MetadataEntry(ByteBuffer buffer, int position) {
        super(buffer, position);
    }
}
