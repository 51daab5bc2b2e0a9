/*
 * fastjson TypeReference subclass that captures the generic type HashMap<String, String> for
 * parsing; it also keeps a reference to the agreement activity.
 */
package com.icbc.activity.reg;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

class ContractListTypeReference extends
    TypeReference<HashMap<String, String>> {
  final SelfRegAgreementActivity activity;

  ContractListTypeReference(SelfRegAgreementActivity activity) {
    this.activity = activity;
  }
}
