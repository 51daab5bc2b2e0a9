/*
 * Fastjson type token that lets TestActivity.onCreate parse its decoded JSON text into a HashMap
 * of String to Object.
 */
package com.icbc.activity.test;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/** 类MapTypeReference.java的实现描述：HashMap类型引用 */
class MapTypeReference extends TypeReference<HashMap<String, Object>>
{
  final TestActivity activity;

  MapTypeReference(TestActivity activity)
  {
    this.activity = activity;
  }
}
