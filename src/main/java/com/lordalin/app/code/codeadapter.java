/*
 * Binds code items to RecyclerView rows inflated from the item_code layout. The row whose stored
 * position equals index.mhk[1] gets a pale card and yellow 12 sp text. All other rows get a
 * transparent card and white 11 sp text. Clicking a row that is not the current one passes its
 * title, value and position to index.upcode, and clicking the current row does nothing.
 */
package com.lordalin.app.code;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.R;
import com.lordalin.app.index.index;

import java.util.List;

public class codeadapter extends RecyclerView.Adapter<codeadapter.codeadapterHolder> {
    private List<code> codeList;
    private Context context;

    public codeadapter(Context context, List<code> codeList) {
        this.context = context;
        this.codeList = codeList;
    }

    public codeadapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code, parent, false);
        return new codeadapterHolder(view);
    }

    public void onBindViewHolder(@NonNull codeadapterHolder holder, int position) {
        holder.codetitle.setText(this.codeList.get(position).getTitle());
        final int thisposition = this.codeList.get(position).getPosition();
        // Matching uses the item's stored position, not its place in the list: if index.mhk[1] is
        // 2, only the item built with position 2 is highlighted.
        if (thisposition == index.mhk[1]) {
            holder.codecard.setCardBackgroundColor(Color.parseColor("#fffde7"));
            holder.codetitle.setTextColor(Color.parseColor("#fbc02d"));
            holder.codetitle.setTextSize(12.0F);
        } else {
            // The else branch resets all three properties, because a recycled card would otherwise
            // keep the highlight; #00000000 is fully transparent.
            holder.codecard.setCardBackgroundColor(Color.parseColor("#00000000"));
            holder.codetitle.setTextColor(Color.parseColor("#ffffff"));
            holder.codetitle.setTextSize(11.0F);
        }

        final String value = this.codeList.get(position).getValue();
        final String title = this.codeList.get(position).getTitle();
        holder.codecard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click reads index.mhk[1] again instead of reusing the bind-time result, so
                // it follows any change made since the row was bound.
                if (thisposition != index.mhk[1]) {
                    index.upcode(title, value, thisposition);
                }

            }
        });
    }

    public int getItemCount() {
        return this.codeList.size();
    }

    public static class codeadapterHolder extends RecyclerView.ViewHolder {
        TextView codetitle;
        CardView codecard;

        public codeadapterHolder(View view) {
            super(view);
            this.codetitle = view.findViewById(R.id.codetitle);
            this.codecard = view.findViewById(R.id.codecard);
        }
    }
}
