/*
 * Shows comic items as cards inflated from the item_comic layout, each with a cover loaded by
 * Glide, a title and a second text line. A tap on a card starts the viewcomic activity and packs
 * the item's title, ID, cover and cposition into the intent as string extras. The receiving side
 * must read back exactly these four keys. Data only flows outward, from the list given to the
 * constructor, to the bound views, to the intent.
 */
package com.lordalin.app.comic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.R;
import com.lordalin.app.viewcomic.viewcomic;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class comicadapter extends RecyclerView.Adapter<comicadapter.comicadapterHolder> {
    private List<comic> comicList;
    private Context context;

    public comicadapter(Context context, List<comic> comicList) {
        this.context = context;
        this.comicList = comicList;
    }

    public comicadapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic, parent, false);
        return new comicadapterHolder(view);
    }

    public void onBindViewHolder(@NonNull comicadapterHolder holder, int position) {
        // centerCrop fills the cover view and cuts off any overflow, and the cross-fade animates
        // the new image in. Calling into on the same ImageView makes Glide cancel any earlier load
        // for it, so a recycled card does not show a stale cover.
        Glide.with(this.context).load(this.comicList.get(position).getComicCover()).centerCrop().apply(new RequestOptions()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.item_comic_cover);
        holder.item_comic_title.setText(this.comicList.get(position).getComicTitle());
        holder.item_comic_ps.setText(this.comicList.get(position).getComicPs());
        // These are copied into final locals for the anonymous listener, which then uses this
        // bind's item rather than a position looked up at click time.
        final String title = this.comicList.get(position).getComicTitle();
        final String comicID = this.comicList.get(position).getComicID();
        final String img = this.comicList.get(position).getComicCover();
        final String cposition = this.comicList.get(position).getCposition();
        holder.comiccard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, viewcomic.class);
                // The extra keys are "title", "comicID", "comicImg" and "cposition", and cposition
                // is sent as a String, not an int.
                intent.putExtra("title", title);
                intent.putExtra("comicID", comicID);
                intent.putExtra("comicImg", img);
                intent.putExtra("cposition", cposition);
                context.startActivity(intent);
            }
        });
    }

    public int getItemCount() {
        return this.comicList.size();
    }

    /**
     * This returns the same list the adapter renders, not a copy, so a caller that changes it must
     * notify the adapter for the rows to update.
     */
    public List<comic> getComicList() {
        return this.comicList;
    }

    /**
     * Looks up the cover, both text views and the clickable card once per holder.
     */
    public static class comicadapterHolder extends RecyclerView.ViewHolder {
        ImageView item_comic_cover;
        TextView item_comic_title;
        TextView item_comic_ps;
        CardView comiccard;

        public comicadapterHolder(View view) {
            super(view);
            this.item_comic_cover = view.findViewById(R.id.item_comic_cover);
            this.item_comic_title = view.findViewById(R.id.item_comic_title);
            this.item_comic_ps = view.findViewById(R.id.item_comic_ps);
            this.comiccard = view.findViewById(R.id.comiccard);
        }
    }
}
