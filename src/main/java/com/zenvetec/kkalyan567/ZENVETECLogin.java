/*
 * Handles sign-in, password reset by one-time code, and WhatsApp support links on one screen. When
 * a token is already stored, onStart skips the form. Otherwise onCreate sets up push messaging,
 * wires the buttons and fetches the support number. login() posts the phone number, the password
 * and the Firebase instance token, then stores the returned token, account status and payment
 * details in shared preferences before opening the main screen. HandleForget runs in two steps:
 * "0" sends a code to the entered number and swaps to the code card, and "1" submits the code and
 * new password, copies them into the login fields and calls login().
 */
package com.zenvetec.kkalyan567;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvetec.kkalyan567.api.RetrofitClient;
import com.zenvetec.kkalyan567.api.api;
import com.zenvetec.kkalyan567.model.Forget_Response;
import com.zenvetec.kkalyan567.model.Forget_SendData;
import com.zenvetec.kkalyan567.model.LoginResponse;
import com.zenvetec.kkalyan567.model.Login_SendData;
import com.zenvetec.kkalyan567.model.RegistrationResponse;
import com.zenvetec.kkalyan567.model.TransferSendData;
import com.zenvetec.kkalyan567.storage.ShareprefManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ZENVETECLogin extends AppCompatActivity {
    /**
     * num_input and num_input2 hold the login number and password. forget_number, otp, npassword
     * and cpassword belong to the reset flow and are cleared whenever that flow is cancelled or
     * finishes.
     */
    EditText num_input, num_input2, npassword, cpassword, forget_number;
    /**
     * tokens stays null until the instance-id task below succeeds. login() sends whatever value it
     * holds at that moment.
     */
    String verificationId, tokens;
CardView whatsapp;
    PinView otp;
TextView change_num,resend_btn;

    /**
     * card_login1 is the reset-number card and card_login2 is the code and new-password card.
     * first is the login form, whose alpha is restored to 1 when either card closes. progress is
     * the loading overlay shared by the login and reset calls.
     */
    RelativeLayout card_login2, card_login1,first,progress;
    ProgressBar progressBar;
    int i=0;
    /**
     * A stored TOKEN skips the login form. A case-insensitive ACCOUNTSTATUS of "ACTIVE", or an
     * empty status, goes to the main screen. Any other status goes to ZENVETECMainActivity.
     * NEW_TASK|CLEAR_TASK removes this screen from the back stack, so Back cannot return to it.
     */
    @Override
    protected void onStart() {
        if (!TextUtils.isEmpty(ShareprefManager.getExamData("TOKEN", ZENVETECLogin.this))) {

            if(!TextUtils.isEmpty(ShareprefManager.getExamData("ACCOUNTSTATUS", ZENVETECLogin.this))){
                if(ShareprefManager.getExamData("ACCOUNTSTATUS", ZENVETECLogin.this).toUpperCase(Locale.ROOT).equals("ACTIVE")) {
                    Intent intent = new Intent(ZENVETECLogin.this, ZENVETECMain_Screen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ZENVETECLogin.this, ZENVETECMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }else{
                Intent intent = new Intent(ZENVETECLogin.this, ZENVETECMain_Screen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        }
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // The dialog can't be dismissed by tapping outside it. Yes finishes this activity, and No
        // only closes the dialog.
        new AlertDialog.Builder(this).setMessage("Are You Sure You Want To Exit ?")

                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progress = findViewById(R.id.progress);
        card_login2 = findViewById(R.id.card_login);
        card_login1 = findViewById(R.id.card_login1);
        num_input = findViewById(R.id.num_input);
        whatsapp = findViewById(R.id.whatsapp);
        num_input2 = findViewById(R.id.num_input2);
        Button login_btn = findViewById(R.id.send_otp_btn);
        otp = findViewById(R.id.otp_num);
        first=findViewById(R.id.first);
        npassword = findViewById(R.id.npassword);
        cpassword = findViewById(R.id.cpassword);
        forget_number = findViewById(R.id.registernumber);
        // FCM topic names allow only [a-zA-Z0-9-_.~%], so the topic carries no space.
        FirebaseMessaging.getInstance().subscribeToTopic("kkalyan567");
        // Creating a channel whose id already exists only updates its name and description, so
        // this runs on every onCreate without adding channels.
        NotificationChannel channel = new NotificationChannel("kkalyan567", "kkalyan567", NotificationManager.IMPORTANCE_DEFAULT);

        channel.setDescription("kkalyan567");
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    // This runs asynchronously. A login tapped before it completes sends a null
                    // token.
                    tokens = task.getResult().getToken();
                } else {
                    Log.d("device id is", task.getException().toString());
                }
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: an empty number, a number
                // that is not exactly 10 characters, then an empty password. For example, "98765"
                // shows "Invalid Registered Number" and sends nothing.
                if (num_input.getText().toString().isEmpty()) {
                    Toast.makeText(ZENVETECLogin.this, "Fill Phone Number", Toast.LENGTH_SHORT).show();
                } else if (num_input.getText().toString().length() != 10) {
                    Toast.makeText(ZENVETECLogin.this, "Invalid Registered Number ", Toast.LENGTH_SHORT).show();
                } else if (num_input2.getText().toString().isEmpty()) {
                    Toast.makeText(ZENVETECLogin.this, "Fill Password", Toast.LENGTH_SHORT).show();
                } else {


                    login();
                }
            }
        });

        // The number field is cleared before ZENVETECMainActivity opens in a fresh task.
        Button goregister = findViewById(R.id.goregister);
        goregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num_input.setText("");
                Intent intent = new Intent(ZENVETECLogin.this, ZENVETECMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });


        ImageView logo=findViewById(R.id.logo);
        Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.righttoleft);
        logo.startAnimation(slideInAnimation);

        // One api instance serves the support-number request. login() and HandleForget each create
        // their own.
        api apis = RetrofitClient.getRetrofit().create(api.class);

        // The support WhatsApp number arrives in the response message
        Call<RegistrationResponse> call = apis.WHATSAPP(new TransferSendData("","",getString(R.string.subdomain),"",""));
        // Retrofit on Android delivers these callbacks on the main thread, so views and listeners
        // are touched directly.
        call.enqueue(new Callback<RegistrationResponse>() {

            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                // The WhatsApp and forget listeners are attached only when this call returns
                // status true. Until then, or after an error reply, tapping either view does nothing.
                if(response.body() != null && response.body().isStatus()){

                    whatsapp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String text = "Hello I want support";
                                // The message is read from the captured response on each tap, so
                                // every tap uses the number from the reply that attached this
                                // listener.
                                String toNumber = response.body().getMessage();
                                // The server message is used as the number after a fixed "+91"
                                // prefix. The greeting is URL-encoded. With neither WhatsApp
                                // installed, the tap does nothing.
                                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=+91" + toNumber + "&text=" + URLEncoder.encode(text, "UTF-8"));
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                                PackageManager pm = ZENVETECLogin.this.getPackageManager();
                                // The consumer WhatsApp package is tried first. When it is absent,
                                // the intent is bound to the business package instead.
                                if (isAppInstalled("com.whatsapp", pm)) {
                                    sendIntent.setPackage("com.whatsapp");
                                    ZENVETECLogin.this.startActivity(sendIntent);
                                }
                                else {
                                    sendIntent.setPackage("com.whatsapp.w4b");
                                    ZENVETECLogin.this.startActivity(sendIntent);
                                }
                            } catch (UnsupportedEncodingException | ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    // The forget link follows the same WhatsApp path as the support link and
                    // differs only in its greeting text.
                    final TextView forget_button = findViewById(R.id.forget_button);
                    forget_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                String text = "Hello I want to Forget";
                                String toNumber = response.body().getMessage();
                                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=+91" + toNumber + "&text=" + URLEncoder.encode(text, "UTF-8"));
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                                PackageManager pm = ZENVETECLogin.this.getPackageManager();
                                if (isAppInstalled("com.whatsapp", pm)) {
                                    sendIntent.setPackage("com.whatsapp");
                                    ZENVETECLogin.this.startActivity(sendIntent);
                                }
                                else {
                                    sendIntent.setPackage("com.whatsapp.w4b");
                                    ZENVETECLogin.this.startActivity(sendIntent);
                                }
                            } catch (UnsupportedEncodingException | ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                // On network failure the two link listeners are never attached for the life of
                // this screen.
                Toast.makeText(ZENVETECLogin.this, "No Internet Connection !", Toast.LENGTH_SHORT).show();
            }
        });


        ImageView cancell = findViewById(R.id.cancell);
        cancell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the number card clears forget_number and re-enables both login inputs,
                // so the login form is usable again.
                card_login1.setVisibility(View.GONE);
                forget_number.setText("");
                first.setAlpha(1);
                num_input.setClickable(true);
                num_input.setEnabled(true);
                num_input2.setClickable(true);
                num_input2.setEnabled(true);

            }
        });


        Button sendotp = findViewById(R.id.sendnumber);
        sendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset number must be exactly 10 characters. The overlay shown here is hidden
                // by HandleForget's callbacks.
                if (forget_number.getText().toString().length() != 10) {
                    Toast.makeText(ZENVETECLogin.this, "Invalid Registered Number ", Toast.LENGTH_SHORT).show();
                } else {
                    progress.setVisibility(View.VISIBLE);
                    HandleForget("0");

                }
            }
        });
        ImageView cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the code card clears every reset field, so a reopened flow starts empty.
                card_login2.setVisibility(View.GONE);
                forget_number.setText("");
                npassword.setText("");
                otp.setText("");
                cpassword.setText("");
                first.setAlpha(1);
                num_input.setClickable(true);
                num_input.setEnabled(true);
                num_input2.setClickable(true);
                num_input2.setEnabled(true);
            }
        });

        Button verfy_btn = findViewById(R.id.verfy_btn);
        verfy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // otp.length() counts the characters entered in the PinView, which must be exactly
                // 4. The two passwords are compared exactly, with no trimming or case folding, so
                // "abc" and "abc " do not match.
                if (otp.length() != 4) {
                    Toast.makeText(ZENVETECLogin.this, "Fill Verification Code", Toast.LENGTH_SHORT).show();
                } else if (npassword.getText().toString().isEmpty()) {
                    Toast.makeText(ZENVETECLogin.this, "Fill New Password", Toast.LENGTH_SHORT).show();
                } else if (cpassword.getText().toString().isEmpty()) {
                    Toast.makeText(ZENVETECLogin.this, "Fill Confirm Password", Toast.LENGTH_SHORT).show();
                } else if (!cpassword.getText().toString().equals(npassword.getText().toString())) {
                    Toast.makeText(ZENVETECLogin.this, "New Password And Confirm Password Should be Same", Toast.LENGTH_SHORT).show();
                } else {
                    progress.setVisibility(View.VISIBLE);
                    HandleForget("1");

                }
            }
        });


    }
    // "0" requests an OTP for the number, otherwise the new password is submitted with the OTP
    private void HandleForget(String step){
        // Forget_SendData takes new password, number, code and subdomain, in that order. Step "0"
        // sends an empty password and code, and step "1" sends all four from the reset fields.
        api api = RetrofitClient.getRetrofit().create(api.class);
        Call<Forget_Response> call;
        if (step == "0") {

            call = api.FORGET_RESPONSE_CALL(new Forget_SendData("", forget_number.getText().toString(), "", getString(R.string.subdomain)));
        } else {

            call = api.FORGET_RESPONSE_CALL(new Forget_SendData(npassword.getText().toString(), forget_number.getText().toString(), otp.getText().toString(), getString(R.string.subdomain)));
        }
        call.enqueue(new Callback<Forget_Response>() {

            @Override
            public void onResponse(Call<Forget_Response> call, Response<Forget_Response> response) {
                // An error reply has no body: it is shown as a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // On success, step "0" hides the number card and shows the code card with its
                // fields emptied.
                if (response.body().isStatus()) {
                    if (step.equals("0")) {
                        card_login1.setVisibility(View.GONE);
                        card_login2.setVisibility(View.VISIBLE);

                        otp.setText("");
                        npassword.setText("");
                        cpassword.setText("");
                        Toast.makeText(getApplicationContext(), "OTP Send Successfully !", Toast.LENGTH_LONG).show();
                        // Step "0" hides the overlay here. Step "1" leaves it, because login()
                        // shows it again and hides it when its own call ends.
                        progress.setVisibility(View.GONE);
                    } else {
                        // The number and new password are copied into the login fields before
                        // forget_number and npassword are cleared. login() then reads these copied
                        // values, so this order must be kept.
                        num_input.setText(forget_number.getText().toString());
                        num_input2.setText(npassword.getText().toString());
                        card_login1.setVisibility(View.GONE);
                        card_login2.setVisibility(View.GONE);
                        otp.setText("");
                        npassword.setText("");
                        cpassword.setText("");
                        forget_number.setText("");

                        first.setAlpha(1);
                        num_input.setClickable(true);
                        num_input.setEnabled(true);
                        num_input2.setClickable(true);
                        num_input2.setEnabled(true);
                        // login() reads num_input and num_input2, which were filled from the reset
                        // fields just above, and re-enters the sign-in path as if the user had
                        // tapped the button.
                        login();

                        // login() is asynchronous, so this toast appears while the sign-in request
                        // is still pending.
                        Toast.makeText(getApplicationContext(), "Password Changed Successfully !", Toast.LENGTH_LONG).show();
                    }


                    Log.d("aaaaaa", response.body().getMessage());
                } else {
                    // On a false status, both cards stay as they are so the user can correct the
                    // input and retry. The server's message is shown as given.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();


                }
            }

            @Override
            public void onFailure(Call<Forget_Response> call, Throwable t) {
                progress.setVisibility(View.GONE);
                // When called for a missing body, t is an HttpException whose message holds
                // "HTTP", the status code and the reply's status message. For a 404 reply, the
                // text starts with "HTTP 404".
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });


    }



    private void login() {
        // The overlay is shown before the request and hidden in both callbacks.
        progress.setVisibility(View.VISIBLE);


        api api = RetrofitClient.getRetrofit().create(api.class);

        // The number is trimmed before sending; the password is sent as typed.
        Call<LoginResponse> call = api.LOGIN_RESPONSE_CALL(new Login_SendData(num_input.getText().toString().trim(),num_input2.getText().toString(),tokens));
        call.enqueue(new Callback<LoginResponse>() {

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // An error reply has no body: it is shown as a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().isStatus()) {
                    Toast.makeText(ZENVETECLogin.this, "Successfully Login !", Toast.LENGTH_SHORT).show();

                    // The token and the stored account status decide where onStart sends the user
                    // on later launches. TOKEN and USERNAME are also read by the history screen.
                    ShareprefManager.setExamData("TOKEN", response.body().getToken(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("USERNAME", num_input.getText().toString(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("ACCOUNTSTATUS", response.body().getAccount(), ZENVETECLogin.this);

                    // Each payment and bank detail from the reply is stored under its own key,
                    // overwriting any value from an earlier login.
                    ShareprefManager.setExamData("GPAY",response.body().getGpay(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("PHONEPE",response.body().getPhonepay(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("PAYTM",response.body().getPaytm(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("BANK",response.body().getBank(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("BANKNAME",response.body().getBankname(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("BRANCH",response.body().getBranch(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("IFSC",response.body().getIfsc(), ZENVETECLogin.this);
                    ShareprefManager.setExamData("ACCOUNT",response.body().getAccountno(), ZENVETECLogin.this);

                    // Every account status, including an empty one, opens the main screen after
                    // login. Only onStart sends inactive accounts to ZENVETECMainActivity.
                    if (!TextUtils.isEmpty(response.body().getAccount())) {
                        if (response.body().getAccount().toUpperCase(Locale.ROOT).equals("ACTIVE")) {
                            Intent intent = new Intent(ZENVETECLogin.this, ZENVETECMain_Screen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ZENVETECLogin.this, ZENVETECMain_Screen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(ZENVETECLogin.this, ZENVETECMain_Screen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                } else {
                    // On a false status, the server's message is shown and the user stays on the
                    // form.
                    Toast.makeText(ZENVETECLogin.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                }

                // This also runs after startActivity on success, because starting the next screen
                // does not end this callback.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {

                progress.setVisibility(View.GONE);

                // Both network failures and error replies routed from the null-body check show
                // this fixed message.
                Toast.makeText(ZENVETECLogin.this, "Check Internet Connection ! Ask Your Administer", Toast.LENGTH_SHORT).show();

            }
        });


    }
    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException. The package info itself is not used.
     */
    private boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
