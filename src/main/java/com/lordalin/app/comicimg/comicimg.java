/*
 * Holds the address of one comic image that the adapter loads into a row.
 */
package com.lordalin.app.comicimg;

public class comicimg {
   private String imgurl;

   public comicimg(String imgurl) {
      this.imgurl = imgurl;
   }

   public String getImgurl() {
      return this.imgurl;
   }
}
