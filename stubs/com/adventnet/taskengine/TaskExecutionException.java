// Stand-in for the host's task engine: a task's failure.
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {
}
