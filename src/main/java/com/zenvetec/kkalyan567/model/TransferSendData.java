/*
 * Body of the whatsapp call, written by Gson under the field names; ApiServer reads only subdomain
 * to choose the number.
 */
package com.zenvetec.kkalyan567.model;

public class TransferSendData {
    private final String token, username, subdomain, amount, number;

    public TransferSendData(String token, String username, String subdomain, String amount, String number) {
        this.token = token;
        this.username = username;
        this.subdomain = subdomain;
        this.amount = amount;
        this.number = number;
    }
}
