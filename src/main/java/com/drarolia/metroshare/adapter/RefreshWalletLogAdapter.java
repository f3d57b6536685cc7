/*
 * Binds a RecyclerView of MetroCoinLog transfer records for one wallet. Each record is drawn as
 * sent, received or other by comparing ownerAddress with its from and to addresses. Sent records
 * also show a pending, failed or done state taken from getIsError. A failed record offers a resend
 * button while it is younger than SystemConfig.transferAgainDate and its hash is absent from
 * resendHash. Holders are recycled, so each bind sets the views it relies on; the list grows
 * through addItem or addMoreItem, and clicks go to an OnItemClickListener with the bound position.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.po.MetroCoinLog;
import com.drarolia.metroshare.common.Waiter;

import java.util.ArrayList;

public class RefreshWalletLogAdapter extends RecyclerView.Adapter<RefreshWalletLogAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    public ArrayList<MetroCoinLog> list;
    Context context;
    /**
     * Compared with equals on every bind, so it has to be non-null.
     */
    public String ownerAddress;
    /**
     * Holds hashes already resent; a failed record whose hash appears anywhere in this string gets
     * no resend button.
     */
    public String resendHash;

    public RefreshWalletLogAdapter(Context context, ArrayList<MetroCoinLog> list, String ownerAddress, String resendHash) {
        super();
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.ownerAddress = ownerAddress;
        this.resendHash = resendHash;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_metrowalletlog, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MetroCoinLog m = list.get(position);
        // Reset first because a recycled holder may still show the resend button of a failed
        // record bound earlier.
        holder.tv_log_again.setVisibility(View.GONE);
        if (ownerAddress.equals(m.getFrom())) { // 发送方
            holder.tv_log_from_title.setText(context.getString(R.string.w_send_space));
            // The icon's background has to be a GradientDrawable, since it is cast here and
            // recoloured for each state.
            GradientDrawable myGrad = (GradientDrawable) holder.tv_log_title.getBackground();
            // With no result yet, the progress row and spinner both show; the other sender cases
            // hide one or the other, so each branch sets them explicitly.
            if (m.getIsError() == null) { // 发送中
                holder.tv_log_title.setImageResource(R.drawable.icon_zhuan);
                myGrad.setColor(Color.parseColor("#fd4b47"));
                holder.tr_progress.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.tv_log_state.setText(context.getString(R.string.transfer_waiting));
                holder.tv_log_state.setTextColor(Color.parseColor("#4a41d9"));
            } else {
                // Only "1" counts as failure; any other non-null value is drawn as a completed
                // send.
                if (m.getIsError().equals("1")) { // 发送失败
                    holder.tv_log_title.setImageResource(R.drawable.icon_shibai);
                    myGrad.setColor(Color.parseColor("#21c3aa"));
                    holder.tr_progress.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the spinner's space in the row, so the failure text sits
                    // where the waiting text would be.
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.tv_log_state.setText(context.getString(R.string.transfer_error));
                    holder.tv_log_state.setTextColor(Color.parseColor("#21c3aa"));
                    long dateLog = Waiter.getDatePoor(m.getAge()); // 获取时间差
                    if (dateLog < SystemConfig.transferAgainDate && !resendHash.contains(m.getTxHash())) { // 未超过重发时限且未重发过时显示重发按钮
                        holder.tv_log_again.setVisibility(View.VISIBLE);
                    }
                } else { // 发送成功
                    holder.tv_log_title.setImageResource(R.drawable.icon_zhuan);
                    myGrad.setColor(Color.parseColor("#fd4b47"));
                    holder.tr_progress.setVisibility(View.GONE);
                }
            }
            holder.tv_log_toaddress.setText(m.getTo());
            holder.tv_log_to_title.setText(context.getString(R.string.receive_address));
        } else if (ownerAddress.equals(m.getTo())) { // 接收方
            holder.tv_log_title.setImageResource(R.drawable.icon_shou);
            holder.tv_log_from_title.setText(context.getString(R.string.w_receive_space));
            holder.tv_log_toaddress.setText(m.getFrom());
            holder.tv_log_to_title.setText(context.getString(R.string.send_address));
            GradientDrawable myGrad = (GradientDrawable) holder.tv_log_title.getBackground();
            myGrad.setColor(Color.parseColor("#4a41d9"));
            holder.tr_progress.setVisibility(View.GONE);
        } else {
            holder.tv_log_title.setImageResource(R.drawable.icon_shou);
            holder.tv_log_from_title.setText(context.getString(R.string.w_receive_space));
            GradientDrawable myGrad = (GradientDrawable) holder.tv_log_title.getBackground();
            myGrad.setColor(Color.parseColor("#4a41d9"));
            holder.tr_progress.setVisibility(View.GONE);
        }
        holder.tv_log_address.setText(m.getTxHash());
        holder.tv_log_blance.setText(m.getValue());
        // The +0800 suffix is removed only for display; getDatePoor above still receives the full
        // age string.
        holder.tv_log_time.setText(m.getAge().replace("+0800", ""));
        // The listener is attached only if one is set at bind time, and it reports the position
        // captured then; rows bound before setOnItemClickListener get no click handler until they
        // are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_log_from_title;
        public ImageView tv_log_title;
        public TextView tv_log_blance;
        public TextView tv_log_address;
        public TextView tv_log_time;
        public TextView tv_log_state;
        public TextView tv_log_again;
        public TextView tv_log_to_title;
        public TextView tv_log_toaddress;
        public ProgressBar progressBar;
        public TableRow tr_progress;

        public ViewHolder(View view) {
            super(view);
            tv_log_title = (ImageView) view.findViewById(R.id.tv_log_title);
            tv_log_from_title = (TextView) view.findViewById(R.id.tv_log_from_title);
            tv_log_blance = (TextView) view.findViewById(R.id.tv_log_blance);
            tv_log_address = (TextView) view.findViewById(R.id.tv_log_address);
            tv_log_time = (TextView) view.findViewById(R.id.tv_log_time);
            tv_log_state = (TextView) view.findViewById(R.id.tv_log_state);
            tv_log_again = (TextView) view.findViewById(R.id.tv_log_again);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            tr_progress = (TableRow) view.findViewById(R.id.tr_progress);
            tv_log_to_title = (TextView) view.findViewById(R.id.tv_log_to_title);
            tv_log_toaddress = (TextView) view.findViewById(R.id.tv_log_toaddress);
        }
    }

    /**
     * Appends to the existing list, so the list given to the constructor must not be null; the
     * whole list is then redrawn.
     */
    public void addItem(ArrayList<MetroCoinLog> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Same as addItem: appends to the list and redraws everything.
     */
    public void addMoreItem(ArrayList<MetroCoinLog> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Takes effect only for rows bound after this call.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

}
