package netscape.security;

/**
 * Stand-in for the Netscape browser's class of this name, which no registry serves.
 * Nothing restricts the applet here, so the call only returns.
 */
public class PrivilegeManager {
	/**
	 * Ignores target; Netscape's own may throw when privilege is refused.
	 */
	public static void enablePrivilege(String target) {
	}
}
