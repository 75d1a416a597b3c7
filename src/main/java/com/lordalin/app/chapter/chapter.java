/*
 * Holds one chapter row's title, the ID passed on when the row is clicked, and the integer
 * position compared with the chapter currently open.
 */
package com.lordalin.app.chapter;

public class chapter {
   private String title;
   private String chapterID;
   private int position;

   public chapter(String title, String chapterID, int position) {
      this.title = title;
      this.chapterID = chapterID;
      this.position = position;
   }

   public int getPosition() {
      return position;
   }

   public String getTitle() {
      return this.title;
   }

   public String getChapterID() {
      return this.chapterID;
   }
}
