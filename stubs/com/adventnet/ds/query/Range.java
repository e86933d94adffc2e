// Stand-in, persistence framework: skip start rows, return at most count.
package com.adventnet.ds.query;

public class Range {
	final int start;
	final int count;

	public Range(int start, int count) {
		this.start = start;
		this.count = count;
	}
}
