/*
 * Reply to the login call, filled by Gson from JSON keys of the same names. A key the reply lacks
 * leaves its field null, or status false. Besides the token, it carries the account's status and
 * payment details, which the login screen stores.
 */
package com.zenvetec.kkalyan567.model;

public class LoginResponse {
    private boolean status;
    private String message, token, account, gpay, phonepay, paytm, bank, bankname, branch, ifsc, accountno;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public String getToken() { return token; }
    public String getAccount() { return account; }
    public String getGpay() { return gpay; }
    public String getPhonepay() { return phonepay; }
    public String getPaytm() { return paytm; }
    public String getBank() { return bank; }
    public String getBankname() { return bankname; }
    public String getBranch() { return branch; }
    public String getIfsc() { return ifsc; }
    public String getAccountno() { return accountno; }
}
