package com.calvodex.sdpod.v3api.handler;

/** The paging of a list request. */
public class NavigationInfo {
}
