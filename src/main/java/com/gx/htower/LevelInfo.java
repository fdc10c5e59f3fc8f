/*
 * Holds one level's elapsed time, narrowed from double to float, and its step count.
 */
package com.gx.htower;

public class LevelInfo {
	public float elapsedSeconds;
	public int steps;

	public LevelInfo(final double t, final int tCount) {
		elapsedSeconds = (float) t;
		steps = tCount;
	}
}
