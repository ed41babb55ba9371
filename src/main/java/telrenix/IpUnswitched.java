package telrenix;

import t5.u_2;

/**
 * Stateless singleton with no fields; use INSTANCE rather than new instances.
 */
public final class IpUnswitched extends u_2 {
    public static final IpUnswitched INSTANCE = new IpUnswitched();
}
