/*
 * Shows the signed-in user's history entries, fetched from the server, in a vertical RecyclerView.
 * onCreate reads the stored TOKEN and USERNAME and sends them in one Retrofit request, together
 * with the subdomain string and the caller's "types" extra. On a true status, it hands the
 * returned data to WalletHistoryAdapter. The "type" extra sets the title, and the "para" extra
 * picks the screen that Back opens.
 */
package com.zenvetec.kkalyan567;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetec.kkalyan567.ZENVETECAdapter.WalletHistoryAdapter;
import com.zenvetec.kkalyan567.api.RetrofitClient;
import com.zenvetec.kkalyan567.api.api;
import com.zenvetec.kkalyan567.model.PaymentResponse;
import com.zenvetec.kkalyan567.model.PaymentSendData;
import com.zenvetec.kkalyan567.storage.ShareprefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZENVETECHistory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set only when the "types" extra equals "bid". It blocks screenshots and
        // hides the window content in the recent-apps view. The emptiness check first keeps the
        // equals call from running on a missing extra.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("types")))
            if (getIntent().getStringExtra("types").equals("bid"))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_history);

        ImageView back = findViewById(R.id.back);


        // TOKEN and USERNAME are the keys that ZENVETECLogin.login() writes after a successful
        // sign-in. They are sent unchanged in the request below.
        api apis = RetrofitClient.getRetrofit().create(api.class);
        String token = ShareprefManager.getExamData("TOKEN", this);
        String username = ShareprefManager.getExamData("USERNAME", this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ProgressBar progressBar = findViewById(R.id.progress);

        TextView name = findViewById(R.id.name);
        // The caller's "type" extra becomes the title, except that "Bid History" is shown as
        // "Market History".
        if (getIntent().getStringExtra("type").equals("Bid History")) {
            name.setText("Market History");
        } else {
            name.setText(getIntent().getStringExtra("type"));
        }
        // para is read once here and captured by the Back listener below, so it keeps the value
        // the screen was opened with.
        String types = getIntent().getStringExtra("types");
        String para = getIntent().getStringExtra("para");

        // The request holds the stored credentials, the subdomain string resource and the caller's
        // "types" extra. Every other field is an empty string. The progress bar stays visible
        // until one of the two callbacks hides it.
        Call<PaymentResponse> call = apis.PAYMENTT_RESPONSE_CALL(new PaymentSendData(token,
                username, "", "", "", getString(R.string.subdomain), "", types));
        call.enqueue(new Callback<PaymentResponse>() {

            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                // The progress bar is hidden on every outcome: status true, status false, an error
                // reply with no body and network failure. The list is filled only when status is
                // true, so otherwise it stays empty.
                if (response.body() != null && response.body().isStatus()) {
                    // The adapter is built from the reply's data list with the activity's base
                    // context and set on the RecyclerView before the change notice.
                    WalletHistoryAdapter adapter = new WalletHistoryAdapter(getBaseContext(), response.body().getData());
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                // When "para" is "1", Back returns to ZENVETECGaliDesawar. A missing or different
                // value returns to the main screen. CLEAR_TOP removes any activities stacked above
                // the target if it is already running.
                if ("1".equals(para)) {
                    intent = new Intent(ZENVETECHistory.this, ZENVETECGaliDesawar.class);
                } else {
                    intent = new Intent(ZENVETECHistory.this, ZENVETECMain_Screen.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });
    }
}
