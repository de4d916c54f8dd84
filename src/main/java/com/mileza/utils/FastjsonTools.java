/*
 * Thin wrappers that use Fastjson to parse a JSON string into one object of the given class, or
 * into a list of them.
 */
package com.mileza.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * json字符串与对象的转换
 */
public class FastjsonTools {

	public static <T> T toJsonObj(String jsonString, Class<T> cls) {
		return JSON.parseObject(jsonString, cls);
	}

	public static <T> List<T> toJsonArray(String jsonString, Class<T> cls) {
		return JSON.parseArray(jsonString, cls);
	}
}
