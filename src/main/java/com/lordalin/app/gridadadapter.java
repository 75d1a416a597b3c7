/*
 * Shows the grid entries in a RecyclerView. Each row inflates the gridad layout, loads the icon
 * with Glide, shows the title and opens the entry's link in a browser chooser when tapped.
 */
package com.lordalin.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class gridadadapter extends RecyclerView.Adapter<gridadadapter.gridadadapterHolder>{
    private Context context;
    private List<gridad> gridadList;
    /**
     * Keeps the caller's list reference rather than a copy; getItemCount reads its size each time.
     */
    public gridadadapter(Context context,List<gridad> gridad){
        this.context=context;
        gridadList=gridad;
    }
    @NonNull
    @Override
    public gridadadapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridad,parent,false);
        return new gridadadapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull gridadadapterHolder holder, int position) {
        Glide.with(context).load(gridadList.get(position).getIcon()).apply(new RequestOptions()).
                centerCrop().
                into(holder.gridadimg);
        holder.gridtitle.setText(gridadList.get(position).getTitle());
        String link = gridadList.get(position).getLink();
        // The listener captures this position's link and is replaced on every bind, so a recycled
        // row opens the link of the item it currently shows.
        holder.gridclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserSelector.showBrowserChooser(context,link);
            }
        });
    }
    @Override
    public int getItemCount() {
        return gridadList.size();
    }

    public static class gridadadapterHolder extends RecyclerView.ViewHolder{
        LinearLayout gridclick;
        ImageView gridadimg;
        TextView gridtitle;
        /**
         * Looks up the three child views once per inflated row so that each bind reuses them.
         */
        public gridadadapterHolder(@NonNull View itemView){
            super(itemView);
            gridclick=itemView.findViewById(R.id.gridclick);
            gridadimg=itemView.findViewById(R.id.gridadimg);
            gridtitle=itemView.findViewById(R.id.gridtitle);
        }
    }
}
