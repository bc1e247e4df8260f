/*
 * Plain data for placing stickers. Each Gif_Model pairs one frame image path with the stickers on
 * that frame. Each Gifs holds a sticker bitmap, its view, its index and its placement, all in
 * public mutable fields.
 */
package com.example.scrabal_app.Dynamic_Scrible.Model;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

public class Gif_Model {

    public String imagePath;
    public ArrayList<Gifs> Gif_List;

    public Gif_Model(String imagePath, ArrayList<Gifs> Gif_List) {
        this.imagePath = imagePath;
        // Stores the caller's list reference; the stickers of this frame are added to it later.
        this.Gif_List = Gif_List;
    }

    public static class Gifs {
        public Bitmap gif_bitmap;
        public View view;
        public int viewIndex;
        public float TransX;
        public float TransY;
        /**
         * ScaleX is one uniform factor; no separate vertical scale is kept.
         */
        public float ScaleX;
        public float Rotate;

        /**
         * The transform is in frame pixels: Write_Gif rotates, scales and then translates
         * gif_bitmap by it.
         */
        public Gifs(Bitmap gif_bitmap, View view, int viewIndex, float TransX, float TransY, float ScaleX, float Rotate) {
            this.gif_bitmap = gif_bitmap;
            this.view = view;
            this.viewIndex = viewIndex;
            this.TransX = TransX;
            this.TransY = TransY;
            this.ScaleX = ScaleX;
            this.Rotate = Rotate;
        }
    }
}
