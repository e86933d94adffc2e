// Stand-in for the host's scheduler: runs a task once. Arguments: TASKCLASS [ACTION [AUDITTOKENID]].
package com.adventnet.taskengine;

import java.util.HashMap;

public class TaskRunner {
	public static void main(String[] args) throws Exception {
		HashMap<String, Object> userObject = null;
		if (args.length > 1) {
			userObject = new HashMap<>();
			userObject.put("action", Integer.valueOf(args[1]));
			if (args.length > 2) {
				userObject.put("AuditTokenID", Long.valueOf(args[2]));
			}
		}
		((Task) Class.forName(args[0]).getDeclaredConstructor().newInstance()).executeTask(new TaskContext(userObject));
	}
}
