/*
 * Another fastjson token for HashMap<String,String>, keeping the key and value types available
 * when parsing.
 */
package com.icbc.service;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

class MenuParamTypeToken extends TypeReference<HashMap<String,String>> {
    final ICBCNavigationService service;
    MenuParamTypeToken(ICBCNavigationService s) { this.service = s; }
}
