package telrenix;

/** What a line switch ended on: a backup line (IpSwitched) or the default one (IpUnswitched). */
public abstract class IpSwitchResult {
}
