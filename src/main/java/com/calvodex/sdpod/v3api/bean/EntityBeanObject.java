package com.calvodex.sdpod.v3api.bean;

import org.json.JSONObject;

/** An entity's fields as the API carries them. */
public class EntityBeanObject extends JSONObject {
}
