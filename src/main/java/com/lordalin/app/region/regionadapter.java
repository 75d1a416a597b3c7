/*
 * Binds a list of region entries to cards in a RecyclerView. It highlights the card whose position
 * equals the first element of the static index.mhk, which is state shared with index. A tap on any
 * other card calls index.upregion with that entry's title, value and position. The highlight is
 * read only when a card is bound, so a change to index.mhk[0] shows only after the list is
 * rebound.
 */
package com.lordalin.app.region;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.R;
import com.lordalin.app.index.index;

import java.util.List;

public class regionadapter extends RecyclerView.Adapter<regionadapter.regionadapterHolder> {
    private Context context;
    private List<region> regionList;
    public regionadapter(Context context,List<region> regionList){
        this.context=context;
        this.regionList=regionList;
    }
    @Override
    public regionadapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
        return new regionadapterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(regionadapterHolder holder, int position) {
        holder.regiontitle.setText(regionList.get(position).getTitle());
       int thisposition = regionList.get(position).getPosition();
        // Both branches set the background, text colour and text size. A recycled holder that was
        // once highlighted would otherwise keep its yellow look on an unselected entry.
        if (thisposition == index.mhk[0]){
            holder.regioncard.setCardBackgroundColor(Color.parseColor("#fffde7"));
            holder.regiontitle.setTextColor(Color.parseColor("#fbc02d"));
            holder.regiontitle.setTextSize(12);
        }else {
            // "#00000000" is ARGB with zero alpha, so unselected cards show no background of their
            // own.
            holder.regioncard.setCardBackgroundColor(Color.parseColor("#00000000"));
            holder.regiontitle.setTextColor(Color.parseColor("#ffffff"));
            holder.regiontitle.setTextSize(11);
        }

        // Copied into effectively final locals so the listener below sees this entry's values, not
        // whatever the holder is bound to later.
        String value=regionList.get(position).getValue();
        String title=regionList.get(position).getTitle();
        holder.regioncard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared again at tap time against the current index.mhk[0], so tapping the card
                // that is already selected does nothing.
                if (thisposition != index.mhk[0]){
                    index.upregion(title, value,thisposition);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return regionList.size();
    }
    public static class regionadapterHolder extends RecyclerView.ViewHolder {
        TextView regiontitle;
        CardView regioncard;

        public regionadapterHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every rebind.
            regiontitle = itemView.findViewById(R.id.regiontitle);
            regioncard = itemView.findViewById(R.id.regioncard);
        }
    }
}
