/*
 * Checked exception for API failures, with no message or fields.
 */
package com.calvodex.sdpod.v3api;

public class SDPAPIException extends Exception {
}
