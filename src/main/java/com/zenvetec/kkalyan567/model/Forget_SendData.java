/*
 * Body of the forget call; Gson writes the four fields by name and leaves out any null.
 */
package com.zenvetec.kkalyan567.model;

public class Forget_SendData {
    private final String password, number, otp, subdomain;

    public Forget_SendData(String password, String number, String otp, String subdomain) {
        this.password = password;
        this.number = number;
        this.otp = otp;
        this.subdomain = subdomain;
    }
}
