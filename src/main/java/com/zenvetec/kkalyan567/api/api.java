/*
 * Declares the four server calls for Retrofit. Each method POSTs its argument, written as JSON by
 * the Gson converter, to a path relative to RetrofitClient's base URL. It returns a Call, which is
 * run with execute() on the calling thread or with enqueue() and main-thread callbacks.
 */
package com.zenvetec.kkalyan567.api;

import com.zenvetec.kkalyan567.model.Forget_Response;
import com.zenvetec.kkalyan567.model.Forget_SendData;
import com.zenvetec.kkalyan567.model.LoginResponse;
import com.zenvetec.kkalyan567.model.Login_SendData;
import com.zenvetec.kkalyan567.model.PaymentResponse;
import com.zenvetec.kkalyan567.model.PaymentSendData;
import com.zenvetec.kkalyan567.model.RegistrationResponse;
import com.zenvetec.kkalyan567.model.TransferSendData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface api {

    @POST("login")
    Call<LoginResponse> LOGIN_RESPONSE_CALL(@Body Login_SendData data);

    @POST("forget")
    Call<Forget_Response> FORGET_RESPONSE_CALL(@Body Forget_SendData data);

    @POST("whatsapp")
    Call<RegistrationResponse> WHATSAPP(@Body TransferSendData data);

    @POST("history")
    Call<PaymentResponse> PAYMENTT_RESPONSE_CALL(@Body PaymentSendData data);
}
