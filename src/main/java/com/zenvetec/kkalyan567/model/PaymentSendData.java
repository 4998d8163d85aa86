/*
 * Body of the history call; Gson writes the eight strings by field name and omits any null.
 * ApiServer picks entries from token, username and types only.
 */
package com.zenvetec.kkalyan567.model;

public class PaymentSendData {
    private final String token, username, amount, method, number, subdomain, transaction, types;

    public PaymentSendData(String token, String username, String amount, String method, String number,
                           String subdomain, String transaction, String types) {
        this.token = token;
        this.username = username;
        this.amount = amount;
        this.method = method;
        this.number = number;
        this.subdomain = subdomain;
        this.transaction = transaction;
        this.types = types;
    }
}
