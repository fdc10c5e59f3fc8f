/* Stand-in for the PHPRPC client library, which no registry serves: only the members that the
 * engine's UndeterminedLongTaskHelper calls. */
package org.phprpc;

public class PHPRPC_Client {
	private int encryptMode = 0;

	/** 0 sends in the clear; 1 to 3 encrypt more of each call. */
	public void setEncryptMode(int encryptMode) {
		if (encryptMode < 0 || encryptMode > 3) {
			throw new IllegalArgumentException("encrypt mode " + encryptMode);
		}
		this.encryptMode = encryptMode;
	}
}
