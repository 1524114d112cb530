package netscape.security;

/**
 * Stand-in for the Netscape browser's class of this name, which no registry serves.
 * No browser sandbox restricts the applet here, so every privilege is already held and the call only returns.
 */
public class PrivilegeManager {
	public static void enablePrivilege(String target) {
	}
}
