/*
 * Reply to the history call. Its data list stays null when the reply has no data key, as in a
 * refused request. Each Data entry becomes one WalletHistoryAdapter row.
 */
package com.zenvetec.kkalyan567.model;

import java.util.List;

public class PaymentResponse {
    private boolean status;
    private List<Data> data;

    public boolean isStatus() { return status; }
    public List<Data> getData() { return data; }

    /** One history entry. */
    public static class Data {
        private String date, amount, remark;

        public String getDate() { return date; }
        public String getAmount() { return amount; }
        public String getRemark() { return remark; }
    }
}
