/*
 * Carries no data; filter hooks accept it as a parameter.
 */
package com.calvodex.sdpod.v3api.handler;

public class NavigationInfo {
}
