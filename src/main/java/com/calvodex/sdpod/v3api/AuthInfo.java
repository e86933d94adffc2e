/*
 * Holds one mutable field naming an entity operation, null by default.
 */
package com.calvodex.sdpod.v3api;

public class AuthInfo {
	public EntityOperation originalEntityOperation;
}
