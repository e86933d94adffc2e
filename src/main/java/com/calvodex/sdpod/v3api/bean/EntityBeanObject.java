/*
 * A JSONObject subtype for entity payloads; it adds no behavior.
 */
package com.calvodex.sdpod.v3api.bean;

import org.json.JSONObject;

public class EntityBeanObject extends JSONObject {
}
