/*
 * Static JSON helpers that build a fresh Gson on every call. Both parsing and serialization are
 * routed through the NBS instrumentation wrapper.
 */
package com.welvetec.xqx.provider.json;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GsonUtils {

	
	/******************* 用开源框架 google gson 解析 *********************/

	public static <T> T fromJson(String json, Class<T> clazz) {
		Gson gson = new Gson();
		// A freshly built Gson always passes this instanceof test, so the instrumented call is the
		// branch taken.
		if(gson instanceof Gson ){
			return  NBSGsonInstrumentation.fromJson(gson,json,clazz);
		}else{
			return  gson.fromJson(json, clazz);
		}
	}

	public static String toJson(Object object) {
		Gson gson = new Gson();
		if(gson instanceof Gson ){
			return  NBSGsonInstrumentation.toJson(gson,object);
		}else{
			return  gson.toJson(object);
		}
	}

}
