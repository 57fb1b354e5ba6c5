/*
 * Carries an account balance as a string, plus a first-entry flag.
 */
package com.pelrotia.common.api;

public class BalanceInfo extends AbsApiData{
    public boolean is_first_enter;
    public String balance;
}
