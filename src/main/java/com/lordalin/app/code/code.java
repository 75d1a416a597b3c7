/*
 * Holds one code row: an integer position that is compared with index.mhk[1], a display title, and
 * a value passed on when the row is clicked.
 */
package com.lordalin.app.code;

public class code {
   private int position;
   private String title;
   private String value;

   public code(int position, String title, String value) {
      this.position = position;
      this.title = title;
      this.value = value;
   }

   public int getPosition() {
      return this.position;
   }

   public String getTitle() {
      return this.title;
   }

   public String getValue() {
      return this.value;
   }
}
