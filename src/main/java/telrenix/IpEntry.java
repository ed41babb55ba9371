/*
 * Immutable host and port pair with value equality, so duplicate entries compare equal and hash
 * alike.
 */
package telrenix;

/** 单个 IP 及其端口 */
public final class IpEntry {

    public final String host;
    public final int port;

    public IpEntry(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IpEntry)) return false;
        final IpEntry ipEntry = (IpEntry) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.host, ipEntry.host) && this.port == ipEntry.port;
    }

    @Override
    public final int hashCode() {
        // The hash multiplies the host hash by 31 and adds the port, matching the two fields that
        // equals compares.
        return Integer.hashCode(port) + this.host.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "IpEntry(host=" + this.host + ", port=" + this.port + ")";
    }

}
