/*
 * Holds the strings for one comic list row: ID, cover source, a second text line, title and
 * cposition, all read back unchanged through getters.
 */
package com.lordalin.app.comic;

public class comic {
   private String comicTitle;
   private String comicCover;
   private String comicID;
   private String comicPs;
   private String cposition;

   /**
    * The parameter order differs from the field order, so callers must pass ID, cover, ps, title,
    * then cposition.
    */
   public comic(String comicID, String comicCover, String comicPs, String comicTitle, String cposition) {
      this.comicID = comicID;
      this.comicCover = comicCover;
      this.comicPs = comicPs;
      this.comicTitle = comicTitle;
      this.cposition = cposition;
   }

   public String getCposition() {
      return this.cposition;
   }

   public String getComicCover() {
      return this.comicCover;
   }

   public String getComicID() {
      return this.comicID;
   }

   public String getComicPs() {
      return this.comicPs;
   }

   public String getComicTitle() {
      return this.comicTitle;
   }
}
