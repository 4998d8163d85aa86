/*
 * Reply to the whatsapp call; ApiServer puts the support number in message.
 */
package com.zenvetec.kkalyan567.model;

public class RegistrationResponse {
    private boolean status;
    private String message;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
}
