/*
 * fastjson type token that keeps ArrayList of String generics despite erasure, as
 * StringListRefType does.
 */
package com.icbc.service;

import java.util.ArrayList;

final class StringListType extends com.alibaba.fastjson.TypeReference<ArrayList<String>> {}
