// Stand-in, persistence framework: comparators; 0, 1 and 5 are fixed by the task's comments.
package com.adventnet.ds.query;

public interface QueryConstants {
	int EQUAL = 0;
	int NOT_EQUAL = 1;
	int GREATER_THAN = 5;
	int IN = 8;
}
