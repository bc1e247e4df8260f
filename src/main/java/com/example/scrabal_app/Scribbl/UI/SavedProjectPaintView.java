/*
 * A drawing view for the frames of a saved project: the user draws glowing strokes over the frame
 * image, erases them, and undoes or redoes them. Each touch stroke is built twice, once in screen
 * pixels for display and once in full-image pixels. On lift the stroke is stored in the per-frame
 * lists, burned onto a full-resolution transparent layer, laid over the original frame and written
 * to the frame file on a background thread. setFramsList must fill the lists before onDraw runs.
 * SetFirstFramBitmap fixes the screen area and the image position that the later frame loads
 * reuse.
 */
package com.example.scrabal_app.Scribbl.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.example.scrabal_app.MyUtills.PrefConfig;
import com.example.scrabal_app.R;
import com.example.scrabal_app.Scribbl.Modell.Frame_Copy_Model;
import com.example.scrabal_app.Scribbl.Modell.Frame_Model;
import com.example.scrabal_app.Scribbl.UpdateSavedProject_Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two coordinate spaces meet here: screen pixels, where the scaled mBitmap sits at (centerX,
 * centerY), and original image pixels, reached by subtracting that offset and multiplying by
 * orignal_Width / mBitmap.getWidth().
 */
public class SavedProjectPaintView extends View {

    private Paint _paintBlur;
    private Paint mCopyLinePaint, mErasePaint;
    private Paint mPaint;
    /**
     * Per-frame stroke lists indexed by mImageIndex; every stroke is added to both lists with the
     * same settings and points, so their indexes stay in step.
     */
    private ArrayList<Frame_Model> mOrignalImagePathList;
    private ArrayList<Frame_Model> mFrameList;
    /**
     * Per-frame stacks of undone strokes for Redo, filled by Undo.
     */
    private ArrayList<Frame_Model> mFrameListClone;
    private ArrayList<Frame_Model> mOrignalImagePathListClone;
    /**
     * Per-frame guide lines copied from the previous frame's strokes, drawn under the frame's own
     * strokes.
     */
    private ArrayList<Frame_Copy_Model> mCopyLIneList;
    /**
     * mPath is the stroke in progress in screen pixels and mPathClone the same stroke in image
     * pixels; both are null between strokes.
     */
    private Path mPath, mPathClone;
    private int mLineColor = Color.WHITE;
    private int mLIneWidth = DpToPx(3f);
    private int mGlowLineColor = Color.YELLOW;
    private int mGlowLIneWidth = DpToPx(7f);
    private int mGlowBlurRadius = DpToPx(13f);
    private boolean drawOnNextFrame = true;
    private int mBlurRadius = DpToPx(8f);
    /**
     * Index of the frame shown; it selects the entry in all five lists.
     */
    private int mImageIndex = 0;
    /**
     * A placeholder resource until a frame is loaded, then the scaled display copy of the frame.
     */
    private Bitmap mBitmap;
    private int mCopyLineColor = Color.parseColor("#66000000");
    /**
     * Added to each touch y, so the stroke is drawn shifted vertically from the finger; set by
     * UpdatePaint.
     */
    private float Offset;
    private boolean erase = false;
    public int img_width;
    public int img_height = 0;
    /**
     * Full-resolution frame as decoded from its file; it is the background of every overlay.
     */
    private Bitmap orignal_Image_Bitmap;
    private String filename;
    /**
     * screenHeight loses the bottom view's height in SetFirstFramBitmap and is then used to scale
     * and place each frame.
     */
    float screenHeight, screenWidth;
    /**
     * Top-left corner of the displayed frame, not its center.
     */
    int centerX, centerY;
    private Paint hollowCirclePaint;
    private boolean isPresses = false;
    /**
     * Transparent layer the size of the original frame that holds the burned strokes; mCanvas
     * draws into it.
     */
    private Bitmap mutableBitmap;
    private Canvas mCanvas;
    float orignal_Width, orignal_Height;
    private ArrayList<Frame_Model.PathPoint> PointArrayList;
    private ArrayList<Frame_Copy_Model.PathPoint> CopyPointArrayList;
    /**
     * PreX/PreY hold the previous sample. differnceX/Y hold the down point, which moves must leave
     * by more than 3 px.
     */
    private float PreX, PreY, differnceX;
    boolean isStart = true, isDrawLine = false;
    /**
     * startX/startY keep the first point of the last stroke. A new stroke starts only more than 8
     * px away from it, measured from (0,0) before the first stroke.
     */
    float mX, mY, startX = 0, startY = 0;
    boolean isDraw = false;
    private float differnceY = 0;
    /**
     * Composite of the original frame and the stroke layer, handed to the writer thread.
     */
    Bitmap bmOverlay;
    UpdateSavedProject_Activity activity;
    /**
     * One thread writes the frame files, in the order the strokes were made, so two writes never
     * meet on the same file and an older picture never lands after a newer one.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public SavedProjectPaintView(Context context) {
        super(context);
        init(context);
    }

    public SavedProjectPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The context must be an UpdateSavedProject_Activity; the cast throws ClassCastException
     * otherwise.
     */
    private void init(Context context) {
        activity = (UpdateSavedProject_Activity) context;
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setColor(mLineColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setShadowLayer(mBlurRadius, 0, 0, Color.YELLOW);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mLIneWidth);

        mCopyLinePaint = new Paint(Paint.DITHER_FLAG);
        mCopyLinePaint.setColor(mCopyLineColor);
        mCopyLinePaint.setAntiAlias(true);
        mCopyLinePaint.setStyle(Paint.Style.STROKE);
        mCopyLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mCopyLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mCopyLinePaint.setStrokeWidth(mLIneWidth);

        Offset = 0f;

        hollowCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hollowCirclePaint.setColor(Color.RED);
        hollowCirclePaint.setStyle(Paint.Style.STROKE);
        hollowCirclePaint.setStrokeWidth(2f);

        mErasePaint = new Paint(Paint.DITHER_FLAG);
        mErasePaint.setColor(Color.TRANSPARENT);
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeWidth(mLIneWidth);
        mErasePaint.setAntiAlias(true);
        // DST_IN with a transparent colour scales the destination by the source alpha of zero, so
        // an erase stroke clears the pixels under it.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Gives onDraw a bitmap to draw, and the first recycle() call a bitmap to release, before
        // any frame is loaded.
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dummy);

        _paintBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paintBlur.setDither(true);
        // set() copies all of mPaint, shadow layer included; colour, width and mask filter are
        // then overridden so the wide blurred stroke lies under the line.
        _paintBlur.set(mPaint);
        _paintBlur.setColor(mGlowLineColor);
        _paintBlur.setStrokeWidth(mGlowLIneWidth);
        _paintBlur.setMaskFilter(new BlurMaskFilter(mGlowBlurRadius, BlurMaskFilter.Blur.NORMAL));

        this.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        this.centerX = 0;
        this.centerY = 0;
        // A software layer lets the blur mask filter and the shadow layer render on paths.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is drawn first, so guide lines and strokes land on top of it.
        canvas.drawBitmap(mBitmap, centerX, centerY, null);

        // The red ring shows under the finger while it is down, and stays visible while erase mode
        // is on.
        if (isPresses)
            canvas.drawCircle(mX, mY, 30, hollowCirclePaint);
        // Only guarded by mFrameList's size; mCopyLIneList is read at the same index, so both
        // lists need an entry for mImageIndex.
        if (mFrameList.size() > 0) {
            int i = 0;
            for (Frame_Copy_Model.copyLine paths : mCopyLIneList.get(mImageIndex).mPathListCopy) {
                Path path = getLinePathCopy(i++);
                canvas.drawPath(path, mCopyLinePaint);
            }
            i = 0;
            // Each stored erase stroke clears what is already drawn beneath it on the view, the
            // frame included.
            for (Frame_Model.PathModel paths : mFrameList.get(mImageIndex).mPathList) {
                Path path = getLinePath(i++);
                if (paths.mIsErase) {
                    getErasePaint(paths, mErasePaint);
                    canvas.drawPath(path, mErasePaint);
                } else {
                    // The shared paints are reset for each stored stroke.
                    getLInePaint(paths);
                    getGlowPaint(paths);
                    canvas.drawPath(path, _paintBlur);
                    canvas.drawPath(path, mPaint);
                }
            }
            // The stroke being drawn takes the current settings again; an erase stroke records the
            // glow width as its width.
            mPaint.setStrokeWidth(mLIneWidth);
            mPaint.setColor(mLineColor);
            _paintBlur.setStrokeWidth(mGlowLIneWidth);
            _paintBlur.setColor(mGlowLineColor);
            mErasePaint.setStrokeWidth(mGlowLIneWidth);
        }
        // The stroke in progress uses the current paints, as just reset above.
        if (mPath != null)
            if (erase)
                canvas.drawPath(mPath, mErasePaint);
            else {
                canvas.drawPath(mPath, _paintBlur);
                canvas.drawPath(mPath, mPaint);
            }
    }

    /**
     * Rebuilds a stored stroke as a smoothed curve. It moves to the first point, then adds a quad
     * for each point with the previous point as control and the midpoint as end. Example: prev
     * (10,10), point (20,30) gives a quad through control (10,10) to (15,20). The first point
     * stores itself as its previous point, so its segment has zero length.
     */
    private Path getLinePath(int index) {
        Path path = new Path();
        path.moveTo(mFrameList.get(mImageIndex).mPathList.get(index).mPathPointList.get(0).mx,
                mFrameList.get(mImageIndex).mPathList.get(index).mPathPointList.get(0).my);
        for (Frame_Model.PathPoint points : mFrameList.get(mImageIndex).mPathList.get(index).mPathPointList) {
            path.quadTo(points.prevX, points.prevY, (points.prevX + points.mx) / 2, (points.prevY + points.my) / 2);
        }
        return path;
    }

    /**
     * Same curve in original image pixels. Example: an image 3000 px wide shown 1800 px wide at
     * centerX 0 gives a factor of about 1.667, so screen x 900 maps to 1500. It reads the points
     * from mFrameList at the given index, which is kept parallel to mOrignalImagePathList.
     */
    private Path getEditable_LinePath(int index) {
        Path path = new Path();
        path.moveTo((orignal_Width / mBitmap.getWidth()) * (mFrameList.get(mImageIndex).mPathList.get(index).mPathPointList.get(0).mx - centerX),
                (orignal_Height / mBitmap.getHeight()) * (mFrameList.get(mImageIndex).mPathList.get(index).mPathPointList.get(0).my - centerY));
        for (Frame_Model.PathPoint points : mFrameList.get(mImageIndex).mPathList.get(index).mPathPointList) {
            path.quadTo((orignal_Width / mBitmap.getWidth()) * (points.prevX - centerX), (orignal_Height / mBitmap.getHeight()) * (points.prevY - centerY),
                    (orignal_Width / mBitmap.getWidth()) * ((points.prevX + points.mx) / 2 - centerX), (orignal_Height / mBitmap.getHeight()) * ((points.prevY + points.my) / 2 - centerY));
        }
        return path;
    }

    /**
     * Builds the guide-line curve for the shown frame the same way as getLinePath, in screen
     * pixels.
     */
    private Path getLinePathCopy(int index) {
        Path path = new Path();
        path.moveTo(mCopyLIneList.get(mImageIndex).mPathListCopy.get(index).mPathPointList.get(0).mx,
                mCopyLIneList.get(mImageIndex).mPathListCopy.get(index).mPathPointList.get(0).my);
        for (Frame_Copy_Model.PathPoint points : mCopyLIneList.get(mImageIndex).mPathListCopy.get(index).mPathPointList) {
            path.quadTo(points.prevX, points.prevY, (points.prevX + points.mx) / 2, (points.prevY + points.my) / 2);
        }
        return path;
    }

    /**
     * The helpers below change the shared paints, and the change lasts until onDraw resets them
     * after its loop.
     */
    private void getErasePaint(Frame_Model.PathModel paths, Paint erasePaint) {
        erasePaint.setStrokeWidth(paths.mGlowLineWidth);
    }

    private void getLInePaint(Frame_Model.PathModel paths) {
        mPaint.setStrokeWidth(paths.mLineWidth);
        mPaint.setColor(paths.mColor);
    }

    private void getGlowPaint(Frame_Model.PathModel paths) {
        _paintBlur.setStrokeWidth(paths.mGlowLineWidth);
        _paintBlur.setColor(paths.mGlowColor);
    }

    /**
     * Burns one stroke into the full-resolution layer with its own stored settings, as onDraw
     * shows it: widths are scaled from screen to image pixels like the path, and the glow goes
     * under the line.
     */
    private void drawOnLayer(Path path, Frame_Model.PathModel paths) {
        // Display-to-image factor, so a stroke keeps the same width relative to the picture at
        // full resolution.
        float scale = orignal_Width / mBitmap.getWidth();
        if (paths.mIsErase) {
            mErasePaint.setStrokeWidth(paths.mGlowLineWidth * scale);
            mCanvas.drawPath(path, mErasePaint);
        } else {
            mPaint.setStrokeWidth(paths.mLineWidth * scale);
            mPaint.setColor(paths.mColor);
            _paintBlur.setStrokeWidth(paths.mGlowLineWidth * scale);
            _paintBlur.setColor(paths.mGlowColor);
            mCanvas.drawPath(path, _paintBlur);
            mCanvas.drawPath(path, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the primary pointer's down, move and up actions are handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY() + Offset;
                // The down point is kept so moves within 3 px of it are ignored as jitter.
                differnceX = mX;
                differnceY = mY;
                isPresses = true;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mX = event.getX();
                mY = event.getY() + Offset;
                // Samples are taken only inside the displayed frame horizontally and within 20 px
                // of it vertically. Samples outside are dropped, and when the pointer returns the
                // curve joins straight from the last kept point.
                if (mX > centerX && mX < centerX + mBitmap.getWidth() &&
                        mY >= centerY - 20 && mY <= centerY + mBitmap.getHeight() + 20) {
                    if (Math.abs(differnceX - mX) > 3 || Math.abs(differnceY - mY) > 3) {
                        // The first qualifying move starts the stroke, so the down point itself is
                        // never part of the path.
                        if (!isDraw && (Math.abs(startX - mX) > 8 || Math.abs(startY - mY) > 8)) {
                            mPath = new Path();
                            mPathClone = new Path();
                            isDraw = true;
                            isDrawLine = true;
                            PreX = startX = mX;
                            PreY = startY = mY;
                            PointArrayList = new ArrayList<>();
                            CopyPointArrayList = new ArrayList<>();
                            mPath.moveTo(startX, startY);

                            // The image-space path starts at the same point, converted as in
                            // getEditable_LinePath.
                            mPathClone.moveTo((orignal_Width / mBitmap.getWidth()) * (startX - centerX), (orignal_Height / mBitmap.getHeight()) * (startY - centerY));
                            // The first point stores itself as its previous point.
                            PointArrayList.add(new Frame_Model.PathPoint(startX, startY, PreX, PreY));
                            CopyPointArrayList.add(new Frame_Copy_Model.PathPoint(startX, startY, PreX, PreY));

                        }
                        if (isDraw) {
                            // The curve ends at the midpoint between samples, so the drawn line
                            // trails the finger by half a segment.
                            mPath.quadTo(PreX, PreY, (mX + PreX) / 2, (mY + PreY) / 2);

                            mPathClone.quadTo((orignal_Width / mBitmap.getWidth()) * (PreX - centerX), (orignal_Height / mBitmap.getHeight()) * (PreY - centerY),
                                    (orignal_Width / mBitmap.getWidth()) * ((PreX + mX) / 2 - centerX), (orignal_Height / mBitmap.getHeight()) * ((PreY + mY) / 2 - centerY));
                            // Storing the previous sample with each point lets getLinePath replay
                            // exactly this curve.
                            PointArrayList.add(new Frame_Model.PathPoint(mX, mY, PreX, PreY));
                            CopyPointArrayList.add(new Frame_Copy_Model.PathPoint(mX, mY, PreX, PreY));
                            PreX = mX;
                            PreY = mY;
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isPresses = false;

                if (isDrawLine) {
                    if (isDraw) {
                        if (erase) {
                            // Erase strokes are stored with the current line and glow settings and
                            // the erase flag set; they never create guide lines.
                            mFrameList.get(mImageIndex).mPathList.add(new Frame_Model.PathModel(mLineColor, mLIneWidth, mGlowLineColor, mGlowLIneWidth, true, PointArrayList));
                            mOrignalImagePathList.get(mImageIndex).mPathList.add(new Frame_Model.PathModel(mLineColor, mLIneWidth, mGlowLineColor, mGlowLIneWidth, true, PointArrayList));
                            drawOnLayer(mPathClone, mOrignalImagePathList.get(mImageIndex).mPathList.get(mOrignalImagePathList.get(mImageIndex).mPathList.size() - 1));
                        } else {
                            mFrameList.get(mImageIndex).mPathList.add(new Frame_Model.PathModel(mLineColor, mLIneWidth, mGlowLineColor, mGlowLIneWidth, false, PointArrayList));
                            mOrignalImagePathList.get(mImageIndex).mPathList.add(new Frame_Model.PathModel(mLineColor, mLIneWidth, mGlowLineColor, mGlowLIneWidth, false, PointArrayList));
                            // Guide lines go to the next frame only while mImageIndex is below
                            // size - 2. With 5 frames, strokes on frames 0 to 2 add guides to
                            // frames 1 to 3.
                            if (drawOnNextFrame && mImageIndex < mFrameList.size() - 2) {
                                mCopyLIneList.get(mImageIndex + 1).mPathListCopy.add(new Frame_Copy_Model.copyLine(CopyPointArrayList, mCopyLineColor, mLIneWidth, true));
                            }
                            // Burns the model just added, with its own settings, into the
                            // full-resolution layer.
                            drawOnLayer(mPathClone, mOrignalImagePathList.get(mImageIndex).mPathList.get(mOrignalImagePathList.get(mImageIndex).mPathList.size() - 1));
                        }
                        // The composite is built before the paths are cleared and the file is
                        // written.
                        overlay();
                        mPath = null;
                        mPathClone = null;
                        writeLineOnImage();
                    }
                }
                postInvalidate();
                // isDraw is reset even when no stroke started, so the next move may begin a fresh
                // stroke.
                isDraw = false;
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private void overlay() {
        // A fresh bitmap each time, with the layer's size and config, which equal the original
        // frame's.
        bmOverlay = Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap.getHeight(), mutableBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        // Original first and strokes on top; where erase strokes cleared the layer, the original
        // shows through.
        canvas.drawBitmap(orignal_Image_Bitmap, 0, 0, null);
        canvas.drawBitmap(mutableBitmap, 0, 0, null);
    }

    private void writeLineOnImage() {
        // Called on the UI thread: the file and picture are taken now, before the next overlay()
        // replaces bmOverlay. The writer thread overwrites the frame file as JPEG at quality 50;
        // updateAdopter runs there, after compress and before the stream closes.
        String file = filename;
        Bitmap overlay = bmOverlay;
        WRITER.execute(() -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                overlay.compress(Bitmap.CompressFormat.JPEG, 50, out);
                activity.updateAdopter();
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the first frame and fixes the screen area and the image position for later frames.
     * Each call subtracts bottomView_Height from screenHeight again. It returns early, with
     * nothing else changed, when the file cannot be decoded.
     */
    public void SetFirstFramBitmap(String mSelectImageFile, String filename, int bottomView_Height) {
        mBitmap.recycle();
        this.mBitmap = BitmapFactory.decodeFile(mSelectImageFile);
        if (mBitmap == null)
            return;
        this.screenHeight = screenHeight - bottomView_Height;
        orignal_Image_Bitmap = mBitmap;
        orignal_Width = mBitmap.getWidth();
        orignal_Height = mBitmap.getHeight();
        // The stroke layer keeps the original resolution, so saved files are not reduced to screen
        // size.
        mutableBitmap = Bitmap.createBitmap((int) orignal_Width, (int) orignal_Height, Bitmap.Config.ARGB_8888);
        mutableBitmap.eraseColor(Color.TRANSPARENT);

        mCanvas = new Canvas(mutableBitmap);
        mBitmap = downscaleToMaxAllowedDimension(mBitmap);
        // Centres the scaled frame in the free area. Example: width 1080 on a 1080 screen gives
        // centerX 0; height 1600 in a 1700 area gives centerY 50. Negative results are clamped to
        // 0.
        centerX = (int) (this.screenWidth - this.mBitmap.getWidth());
        centerY = (int) (this.screenHeight - this.mBitmap.getHeight());
        centerY = (int) (centerY / 2f);
        centerX = (int) (centerX / 2f);
        if (centerX < 0)
            centerX = 0;
        if (centerY < 0)
            centerY = 0;
        img_height = mBitmap.getHeight();
        img_width = mBitmap.getWidth();
        this.filename = filename;
        postInvalidate();
    }

    /**
     * Switches to another frame and turns erase mode off. It keeps centerX/centerY from the first
     * frame and reuses the current screenHeight. Saved strokes are redrawn into a new layer, and
     * the file is rewritten only when the frame has strokes.
     */
    public void SetFrameBitmap(String mSelectImageFile, int mImageIndex, String filename) {
        this.mImageIndex = mImageIndex;
        int i = 0;
        isStart = false;
        erase = false;
        mBitmap.recycle();
        this.mBitmap = BitmapFactory.decodeFile(mSelectImageFile);
        if (mBitmap == null)
            return;
        orignal_Image_Bitmap = mBitmap;
        // Both sizes come from the same decoded bitmap here, so the layer matches the original
        // frame.
        mutableBitmap = Bitmap.createBitmap(mBitmap.getWidth(), orignal_Image_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mutableBitmap.eraseColor(Color.TRANSPARENT);
        mCanvas = new Canvas(mutableBitmap);
        mBitmap = downscaleToMaxAllowedDimension(mBitmap);
        this.filename = filename;
        if (mOrignalImagePathList.get(this.mImageIndex).mPathList.size() > 0) {
            for (Frame_Model.PathModel paths : mOrignalImagePathList.get(this.mImageIndex).mPathList) {
                Path path = getEditable_LinePath(i++);
                drawOnLayer(path, paths);
            }
            overlay();
            writeLineOnImage();
        }
        postInvalidate();
    }

    /**
     * Moves the most recently undone stroke back into both stroke lists and rebuilds the layer.
     */
    public void Redo() {
        if (mFrameListClone.get(this.mImageIndex).mPathList.size() == 0)
            return;

        mFrameList.get(mImageIndex).mPathList.
                add(mFrameListClone.get(mImageIndex).mPathList.remove(mFrameListClone.get(mImageIndex).mPathList.size() - 1));

        mOrignalImagePathList.get(mImageIndex).mPathList.add(mOrignalImagePathListClone.get(mImageIndex).mPathList.remove(mOrignalImagePathListClone.get(mImageIndex).mPathList.size() - 1));
        postInvalidate();
        RedoOperation();
    }

    private void RedoOperation() {
        int ind = 0;

        // The layer still holds the strokes before the redone one: it is cleared and all are
        // drawn again.
        mutableBitmap.eraseColor(Color.TRANSPARENT);
        for (Frame_Model.PathModel paths : mOrignalImagePathList.get(this.mImageIndex).mPathList) {
            Path path = getEditable_LinePath(ind++);
            drawOnLayer(path, paths);
        }

        overlay();
        writeLineOnImage();
    }

    /**
     * Draws the remaining strokes only; it relies on Undo having just replaced the layer with an
     * empty one.
     */
    private void UndoOperation() {
        int ind = 0;

        for (Frame_Model.PathModel paths : mOrignalImagePathList.get(this.mImageIndex).mPathList) {
            Path path = getEditable_LinePath(ind++);
            drawOnLayer(path, paths);
        }

        overlay();
        writeLineOnImage();
    }

    /**
     * Moves the last stroke of the shown frame from both lists to their clone stacks. Guide lines
     * it added to the next frame stay.
     */
    public void Undo() {
        if (mFrameList.get(mImageIndex).mPathList.size() == 0)
            return;

        mFrameListClone.get(mImageIndex).mPathList
                .add(mFrameList.get(mImageIndex).mPathList.
                        remove(mFrameList.get(mImageIndex).mPathList.size() - 1));

        mOrignalImagePathListClone.get(mImageIndex).mPathList
                .add(mOrignalImagePathList.get(mImageIndex).mPathList.
                        remove(mOrignalImagePathList.get(mImageIndex).mPathList.size() - 1));
        // A new empty layer replaces the old one, so the redraw in UndoOperation starts clean.
        mutableBitmap = Bitmap.createBitmap(orignal_Image_Bitmap.getWidth(), orignal_Image_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mutableBitmap.eraseColor(Color.TRANSPARENT);
        mCanvas = new Canvas(mutableBitmap);
        postInvalidate();
        UndoOperation();
    }

    /**
     * Erase mode also shows the ring, so the eraser position stays visible.
     */
    public void setErase(boolean erase) {
        this.erase = erase;
        this.isPresses = erase;
        postInvalidate();
    }

    /**
     * Stores all five lists and the video duration under the given preference name through
     * PrefConfig.
     */
    public void writeModelData(Context context, String mpath_Pref_name, long video_Duration) {
        PrefConfig.writeListInPref(context, mpath_Pref_name, mFrameList,
                mFrameListClone, mOrignalImagePathList, mOrignalImagePathListClone, mCopyLIneList, video_Duration);
    }

    /**
     * Loads the lists saved by writeModelData. A missing list is reported to the activity through
     * ErrorOccur.
     */
    public void setFramsList(Context context, String mpath_Pref_name) {
        mFrameList = PrefConfig.read_mFrameList(context, mpath_Pref_name);
        mFrameListClone = PrefConfig.read_mFrameListClone(context, mpath_Pref_name);
        mOrignalImagePathList = PrefConfig.read_mOrignalImagePathList(context, mpath_Pref_name);
        mOrignalImagePathListClone = PrefConfig.read_mOrignalImagePathListClone(context, mpath_Pref_name);
        mCopyLIneList = PrefConfig.read_mCopyLIneList(context, mpath_Pref_name);
        if (mFrameList == null || mFrameListClone == null || mOrignalImagePathListClone == null
                || mOrignalImagePathList == null || mCopyLIneList == null) {
            activity.ErrorOccur();
        }
        postInvalidate();
    }

    /**
     * Sizes arrive in dp and are converted to pixels. The paints change at once, and the stored
     * fields are what onDraw restores and what new strokes record.
     */
    public void UpdatePaint(int lineWidth, int glowLineWidth, int blur,
                            int glowBlur, int lineColor, int glowLineColor, int offset,
                            boolean drawOnNextFrame) {
        mPaint.setStrokeWidth(DpToPx(lineWidth));
        Log.d("Tag", String.valueOf(DpToPx(lineWidth)));
        mPaint.setColor(lineColor);
        Offset = offset;
        this.drawOnNextFrame = drawOnNextFrame;

        _paintBlur.setStrokeWidth(DpToPx(glowLineWidth));
        _paintBlur.setColor(glowLineColor);
        // The line's shadow takes the new line colour with the new blur radius.
        mPaint.setShadowLayer(DpToPx(blur), 0, 0, lineColor);
        // A new mask filter is needed because the blur radius is fixed when a BlurMaskFilter is
        // created.
        _paintBlur.setMaskFilter(new BlurMaskFilter(DpToPx(glowBlur), BlurMaskFilter.Blur.NORMAL));

        this.mLIneWidth = DpToPx(lineWidth);
        this.mLineColor = lineColor;
        this.mGlowLIneWidth = DpToPx(glowLineWidth);
        this.mGlowLineColor = glowLineColor;
        this.mBlurRadius = DpToPx(blur);
        this.mGlowBlurRadius = DpToPx(glowBlur);
        postInvalidate();
    }

    // Scales the longer side of the bitmap to the available screen height minus a margin, or the
    // width to the screen width where that side would come out wider than the screen.
    private Bitmap downscaleToMaxAllowedDimension(Bitmap bitmap) {
        // Example: a 3000×2000 image with screenHeight 1900 gives maxDimension 1800 and a result
        // of 1800×1200, or 1080×720 on a 1080 px wide screen. Smaller images are enlarged the same
        // way, and integer division truncates the short side.
        int maxDimension = (int) screenHeight - 100;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int finalWidth;
        int finalHeight;
        if (width > height) {
            finalWidth = maxDimension;
            finalHeight = height * maxDimension / width;
        } else {
            finalWidth = width * maxDimension / height;
            finalHeight = maxDimension;
        }
        // A frame too wide for the screen is shrunk again to the screen width, keeping its aspect
        // ratio.
        if (finalWidth > screenWidth) {
            finalHeight = finalHeight * (int) screenWidth / finalWidth;
            finalWidth = (int) screenWidth;
        }
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);
    }

    /**
     * The cast truncates: 3 dp at density 2.75 gives 8.25, stored as 8 px.
     */
    private int DpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
}
