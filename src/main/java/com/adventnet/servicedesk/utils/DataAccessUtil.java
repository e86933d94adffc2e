/*
 * Exposes the v3api DataAccessUtil under this package, adding nothing.
 */
package com.adventnet.servicedesk.utils;

public class DataAccessUtil extends com.calvodex.sdpod.v3api.utils.DataAccessUtil {
}
