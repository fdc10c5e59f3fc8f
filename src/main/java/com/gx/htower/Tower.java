/*
 * Holds one tower's disks as a stack, a public height count and a fixed side name.
 */
package com.gx.htower;

import java.util.Stack;

public class Tower {
	public Stack<Disk> shapes = new Stack<Disk>();
	public int height = 0;
	private String sideName;

	public Tower(String sideName) {
		this.sideName = sideName;
	}

	public String getSideName() {
		return sideName;
	}
			
}
