/*
 * Turns a history reply into RecyclerView rows. onCreateViewHolder inflates row_history, and
 * Holder finds its three TextViews once. onBindViewHolder then fills those views from the entry at
 * that position, and rows are reused as the list scrolls. The list is read at every call, so a
 * null list throws. A null string shows as empty text.
 */
package com.zenvetec.kkalyan567.ZENVETECAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetec.kkalyan567.R;
import com.zenvetec.kkalyan567.model.PaymentResponse;

import java.util.List;

/** Lists history entries, one row each with the entry's date, amount and remark. */
public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.Holder> {
    private final Context context;
    private final List<PaymentResponse.Data> list;

    public WalletHistoryAdapter(Context context, List<PaymentResponse.Data> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_history, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PaymentResponse.Data data = list.get(position);
        holder.date.setText(data.getDate());
        holder.amount.setText(data.getAmount());
        holder.remark.setText(data.getRemark());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date, amount, remark;

        Holder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            amount = view.findViewById(R.id.amount);
            remark = view.findViewById(R.id.remark);
        }
    }
}
