/*
 * Shows a list of image addresses as rows inflated from the item_comicimg layout, each loaded by
 * Glide with fitCenter. Before loading, the adapter checks that its stored context is non-null
 * and, when that context is an Activity, that it is neither finishing nor destroyed. If the check
 * fails, the row keeps whatever image it had. A tap on any image calls viewcomic.visitoolayout and
 * passes no row data.
 */
package com.lordalin.app.comicimg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.R;
import com.lordalin.app.viewcomic.viewcomic;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class comicimgadapter extends RecyclerView.Adapter<comicimgadapter.comicimgadapterHolder> {
   private List<comicimg> comicimgList;
   private Context context;

   public comicimgadapter(Context context, List<comicimg> comicimgList) {
      this.context = context;
      this.comicimgList = comicimgList;
   }

   /**
    * Returns true for any non-null context that is not an Activity, and for an Activity that is
    * still running. Glide rejects loads tied to a destroyed Activity, and this check avoids that
    * case.
    */
   private boolean isContextValid(Context context) {
      if (context == null) {
         return false;
      } else {
         if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.isFinishing() || activity.isDestroyed()) {
               return false;
            }
         }

         return true;
      }
   }

   public comicimgadapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comicimg, parent, false);
      return new comicimgadapterHolder(view);
   }

   public void onBindViewHolder(@NonNull comicimgadapterHolder holder, int position) {
      ImageView comicimg = holder.comicimg;
      if (this.isContextValid(this.context)) {
         // Clears any load still pending or shown from the view's previous bind, so a slow earlier
         // request cannot land in this recycled row.
         Glide.with(holder.itemView.getContext()).clear(comicimg);
         // fitCenter scales the whole image to fit inside the view without cropping, unlike the
         // centerCrop used for the comic covers.
         Glide.with(this.context).load(this.comicimgList.get(position).getImgurl()).apply(new RequestOptions()).transition(DrawableTransitionOptions.withCrossFade()).fitCenter().into(comicimg);
      }

      // The listener is attached even when loading was skipped, so a tap still works on a row with
      // a stale or empty image.
      holder.comicimg.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            viewcomic.visitoolayout();
         }
      });
   }

   public int getItemCount() {
      return this.comicimgList.size();
   }

   /**
    * This returns the list the adapter renders, not a copy, so any change made through it needs an
    * adapter notify call to show.
    */
   public List<comicimg> getComicimgList() {
      return this.comicimgList;
   }

   public static class comicimgadapterHolder extends RecyclerView.ViewHolder {
      ImageView comicimg;

      public comicimgadapterHolder(View view) {
         super(view);
         this.comicimg = view.findViewById(R.id.comicimg);
      }
   }
}
