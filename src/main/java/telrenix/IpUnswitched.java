/*
 * Stateless IpSwitchResult variant that exposes one shared INSTANCE and has no fields.
 */
package telrenix;

public final class IpUnswitched extends IpSwitchResult {
    public static final IpUnswitched INSTANCE = new IpUnswitched();
}
