/*
 * Public, mutable holders for an indexed frame of PathModel strokes, each an ordered PathPoint
 * list with a colour, line width, glow colour, glow width and erase flag. Its PathPoint is a
 * separate type from Frame_Copy_Model.PathPoint despite identical fields, so one cannot be passed
 * where the other is expected.
 */
package com.example.scrabal_app.Scribbl.Modell;

import java.util.ArrayList;
import java.util.List;

public class Frame_Model {

    public int index;
    public List<PathModel> mPathList;

    /**
     * Stores the caller's list by reference; nothing is copied.
     */
    public Frame_Model(int index, List<PathModel> mPathList) {
        this.index = index;
        this.mPathList = mPathList;
    }

    public static class PathModel {
        public List<PathPoint> mPathPointList = new ArrayList<>();
        public int mColor;
        public int mLineWidth;
        public int mGlowColor;
        public int mGlowLineWidth;
        public boolean mIsErase;

        public PathModel(int mColor, int mLineWidth, int mGlowColor, int mGlowLineWidth, boolean mIsErase, ArrayList<PathPoint> mPathPointList) {
            this.mColor = mColor;
            this.mLineWidth = mLineWidth;
            this.mGlowColor = mGlowColor;
            this.mGlowLineWidth = mGlowLineWidth;
            this.mIsErase = mIsErase;
            // Overrides the initial empty list, so a null argument stays null.
            this.mPathPointList = mPathPointList;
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
