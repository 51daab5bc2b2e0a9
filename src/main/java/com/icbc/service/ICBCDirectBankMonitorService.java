package com.icbc.service;

/**
 * 直销银行版的会话服务，与 ICBCMonitorService 相同
 */
public class ICBCDirectBankMonitorService extends ICBCMonitorService {
}
