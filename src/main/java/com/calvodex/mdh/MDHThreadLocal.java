/*
 * Keeps the current helpdesk id per thread; a thread that never set it reads null.
 */
package com.calvodex.mdh;

public class MDHThreadLocal {
	private static final ThreadLocal<Long> HELPDESK = new ThreadLocal<>();

	public static Long getHelpdesk() {
		return HELPDESK.get();
	}

	public static void setHelpdeskId(Long helpdeskId) {
		HELPDESK.set(helpdeskId);
	}
}
