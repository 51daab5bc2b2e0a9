/*
 * fastjson type token capturing HashMap<String,String> so its generic type survives erasure during
 * parsing.
 */
package com.icbc.service;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

class MenuExtraTypeToken extends TypeReference<HashMap<String,String>> {
    final ICBCNavigationService service;
    MenuExtraTypeToken(ICBCNavigationService s) { this.service = s; }
    
}
