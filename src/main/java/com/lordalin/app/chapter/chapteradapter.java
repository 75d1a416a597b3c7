/*
 * Binds a list of chapter objects to RecyclerView rows inflated from the comic_chapter layout.
 * Each bind writes the title and marks the row whose stored position equals the static
 * viewcomic.position with a visible icon and dark text, greying all other rows. It then attaches a
 * click listener that hands the row's ID, the adapter's context, its position and its title to
 * viewcomic.setchapterComics.
 */
package com.lordalin.app.chapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.R;
import com.lordalin.app.viewcomic.viewcomic;

import java.util.List;

public class chapteradapter extends RecyclerView.Adapter<chapteradapter.chapteradapterHolder> {
   private List<chapter> chapterList;
   private Context context;

   public chapteradapter(Context context, List<chapter> chapterList) {
      this.context = context;
      this.chapterList = chapterList;
   }

   public chapteradapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
      // passed so the layout params from the XML apply.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_chapter, parent, false);
      return new chapteradapterHolder(view);
   }

   public void onBindViewHolder(@NonNull chapteradapterHolder holder, int position) {
      holder.chaptertitle.setText(this.chapterList.get(position).getTitle());
      // This is the chapter's own stored position, not the adapter index: a chapter built with
      // position 5 but shown at index 2 is highlighted when viewcomic.position is 5.
      final int thisposition = this.chapterList.get(position).getPosition();
      if (thisposition == viewcomic.position) {
         // The icon is GONE on other rows, so it takes no space there.
         holder.chaptericon.setVisibility(View.VISIBLE);
         holder.chaptertitle.setTextColor(Color.parseColor("#2c2c2c"));
      } else {
         // Both branches set the icon and the text colour, because a recycled holder would
         // otherwise keep the look of the row it showed before.
         holder.chaptericon.setVisibility(View.GONE);
         holder.chaptertitle.setTextColor(Color.parseColor("#9e9e9e"));
      }

      // The values are copied into final locals so the listener below uses this bind's item even
      // if the list shifts later; each bind replaces the holder's previous listener.
      final String chapterID = this.chapterList.get(position).getChapterID();
      final String chapterTitle = this.chapterList.get(position).getTitle();
      holder.chapterlayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            viewcomic.setchapterComics(chapterID, context, thisposition, chapterTitle);
         }
      });
   }

   public int getItemCount() {
      return this.chapterList.size();
   }

   /**
    * Looks up the three row views once per holder, so that binding does not repeat findViewById.
    */
   public static class chapteradapterHolder extends RecyclerView.ViewHolder {
      TextView chaptertitle;
      ImageView chaptericon;
      LinearLayout chapterlayout;

      public chapteradapterHolder(View view) {
         super(view);
         this.chaptertitle = view.findViewById(R.id.chaptertitle);
         this.chaptericon = view.findViewById(R.id.chaptericon);
         this.chapterlayout = view.findViewById(R.id.chapterlayout);
      }
   }
}
