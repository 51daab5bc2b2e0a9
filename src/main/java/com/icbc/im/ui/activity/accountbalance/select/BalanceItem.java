/*
 * Plain data holder for one account entry; AccountAdapter shows only its label.
 */
package com.icbc.im.ui.activity.accountbalance.select;

public class BalanceItem {
    public String code;
    public String label;
}
