/*
 * Result variant that carries an ipTail string; two instances are equal exactly when their ipTail
 * strings are equal, and the hash follows that string.
 */
package telrenix;

public final class IpSwitched extends IpSwitchResult {

    public final String ipTail;

    public IpSwitched(String ipTail) {
        this.ipTail = ipTail;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IpSwitched)) return false;
        final IpSwitched ipSwitched = (IpSwitched) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(ipTail, ipSwitched.ipTail);
    }

    @Override
    public final int hashCode() {
        return ipTail.hashCode();
    }

    @Override
    public final String toString() {
        return "IpSwitched(ipTail=" + ipTail + ")";
    }
}
