/*
 * Read-only withdrawal result holding cash amount, title, content and next level. It has no
 * setters, so any field not filled reads as 0 or null.
 */
package com.drameria.kan.home.me.withdraw;

/**
 * Withdrawal result shown by DialogHelper.showWithdrawSuccessDialog.
 */
public class WithdrawSuccessEntity {
    private double cash_num;
    private String title;
    private String content;
    private int next_level;

    public double getCash_num() {
        return cash_num;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNext_level() {
        return next_level;
    }
}
