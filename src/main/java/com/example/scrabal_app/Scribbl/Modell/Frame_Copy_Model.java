/*
 * Public, mutable holders for an indexed frame of copyLine strokes, each an ordered PathPoint list
 * with a colour, a width and an isCopy flag; nothing here validates or copies them.
 */
package com.example.scrabal_app.Scribbl.Modell;

import java.util.ArrayList;
import java.util.List;

public class Frame_Copy_Model {

    public int index;
    public List<copyLine> mPathListCopy;

    /**
     * Stores the caller's list by reference, so later changes to that list show up in this frame.
     */
    public Frame_Copy_Model(int index, List<copyLine> mPathListCopyCopy) {
        this.index = index;
        this.mPathListCopy = mPathListCopyCopy;
    }

    public static class copyLine {
        public List<PathPoint> mPathPointList = new ArrayList<>();
        public int color;
        public int line_width;
        public boolean isCopy;
        public copyLine(ArrayList<PathPoint> mPathPointList,int color,int line_width,boolean isCopy){
            this.color=color;
            this.line_width=line_width;
            this.isCopy=isCopy;
            // Replaces the initial empty ArrayList, so a null argument leaves this field null.
            this.mPathPointList=mPathPointList;
        }
    }


    public static class PathPoint {

        public float mx;
        public float my;
        public float prevX;
        public float prevY;

        public PathPoint(float mx, float my, float prevX, float prevY) {

            this.mx = mx;
            this.my = my;
            this.prevX = prevX;
            this.prevY = prevY;
        }

    }
}
