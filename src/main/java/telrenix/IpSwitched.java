package telrenix;

import t5.u_2;

/**
 * Equality and hashing depend only on ipTail, so instances with the same tail are interchangeable.
 */
public final class IpSwitched extends u_2 {

    public final String ipTail;

    public IpSwitched(String ipTail) {
        this.ipTail = ipTail;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IpSwitched)) return false;
        final IpSwitched ipSwitched = (IpSwitched) other;
        return e5.b_2.p(ipTail, ipSwitched.ipTail);
    }

    @Override
    public final int hashCode() {
        return ipTail.hashCode();
    }

    @Override
    public final String toString() {
        return a.i_2.l(new StringBuilder("IpSwitched(ipTail="), ipTail, ")");
    }
}
