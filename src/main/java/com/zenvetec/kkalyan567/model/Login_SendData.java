/*
 * Body of the login call; Gson omits a null token from the JSON.
 */
package com.zenvetec.kkalyan567.model;

public class Login_SendData {
    private final String number, password, token;

    public Login_SendData(String number, String password, String token) {
        this.number = number;
        this.password = password;
        this.token = token;
    }
}
