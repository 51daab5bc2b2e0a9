package com.icbc.util;

import java.util.LinkedHashMap;

// 请求参数表，保持参数顺序
public class ParamMap<K, V> extends LinkedHashMap<K, V> {
}
