/*
 * fastjson type token that keeps the HashMap of String lists generic type despite erasure.
 */
package com.icbc.service;

import java.util.ArrayList;
import java.util.HashMap;

final class StringListMapType extends com.alibaba.fastjson.TypeReference<HashMap<String, ArrayList<String>>> {}
