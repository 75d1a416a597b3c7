/*
 * Shows a list of type entries in a RecyclerView, one card per entry inflated from item_type.
 * Binding reads each entry's title, value and position. The card whose position equals
 * index.mhk[2] gets a pale yellow background with 12sp yellow text, and every other card gets a
 * transparent background with 11sp white text. Tapping any other card passes its title, value and
 * position to index.uptype. Tapping the matching card does nothing.
 */
package com.lordalin.app.type;

import android.annotation.SuppressLint;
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

public class typeadapter extends RecyclerView.Adapter<typeadapter.typeadapterHolder>{
    private Context context;
    private List<type> typeList;
    public typeadapter(Context context, List<type> typeList) {
        this.context = context;
        this.typeList = typeList;
    }
    @NonNull
    @Override
    public typeadapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching gives the item the parent's layout params,
        // and RecyclerView then attaches the view itself.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type, parent, false);
        return new typeadapterHolder(view);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(typeadapterHolder holder, final int position) {
        holder.typetitle.setText(typeList.get(position).getTitle());

        // The highlight compares the entry's own position number, not the adapter index, so the
        // two may differ.
        final int thisposition = typeList.get(position).getPosition();

        if (thisposition == index.mhk[2]) {
            holder.typecard.setCardBackgroundColor(Color.parseColor("#fffde7"));
            holder.typetitle.setTextColor(Color.parseColor("#fbc02d"));
            holder.typetitle.setTextSize(12);
        } else {
            // Recycled holders keep the style of their last entry, so this branch must reset every
            // property the highlight branch changes.
            holder.typecard.setCardBackgroundColor(Color.parseColor("#00000000"));
            holder.typetitle.setTextColor(Color.parseColor("#ffffff"));
            holder.typetitle.setTextSize(11);
        }
        final String value = typeList.get(position).getValue();
        final String itemTitle = typeList.get(position).getTitle();

        holder.typecard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index.mhk[2] is read again at tap time, so a card bound before the selection
                // changed still behaves correctly.
                if (thisposition != index.mhk[2]) {
                    index.uptype(itemTitle, value, thisposition);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return typeList.size();
    }
    public static class typeadapterHolder extends RecyclerView.ViewHolder {
        TextView typetitle;
        CardView typecard;
        public typeadapterHolder(View view) {
            super(view);
            typetitle = view.findViewById(R.id.typetitle);
            typecard = view.findViewById(R.id.typecard);
        }
    }

}
