/*
 * fastjson type token that keeps the ArrayList of String generic type despite erasure.
 */
package com.icbc.service;

import java.util.ArrayList;

final class StringListRefType
  extends com.alibaba.fastjson.TypeReference<ArrayList<String>> {}
