/*
 * Draws a paper background stretched to the drawable's bounds. It then adds two staple images near
 * the bottom-right corner, one of them tilted, and a clip image above that corner. The only state
 * kept between calls is the context, which draw uses to read its resources. Each draw reloads the
 * resources and builds a new offscreen bitmap. drawClip runs last, after the canvas rotation for
 * the second staple has been undone.
 */
package net.garbetro.android.facequiz.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.garbetro.facequiz.R;

public class RuledPaper extends BitmapDrawable
{
    /**
     * Used by draw and drawClip to reach the paper, staple and clip resources.
     */
    Context mContext;

    public RuledPaper (Context aContext)
    {
        mContext = aContext;
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect        lRect = new Rect();
        // Copied into a new Rect so the offsets applied to rectangles below work on copies and
        // never change the drawable's own bounds.
        lRect.set(getBounds());

        Drawable    lPaperDrb = mContext.getResources().getDrawable(R.drawable.paper);

        lPaperDrb.setBounds(lRect);

        // Offscreen bitmap matching the bounds; createBitmap throws if the width or height is
        // zero, so the bounds must be set and non-empty before draw.
        Bitmap lPaper   = Bitmap.createBitmap(lRect.width(), lRect.height(), Bitmap.Config.ARGB_8888);
        Canvas lCanvas  = new Canvas(lPaper);
        lPaperDrb.draw(lCanvas);

        lCanvas.setBitmap(lPaper);

        Paint   lPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        lPaint.setDither(true);
        canvas.drawBitmap(lPaper, lRect, lRect, lPaint);

        Bitmap              lStaple = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.staple);
        Rect                lOrig = new Rect(0, 0, lStaple.getWidth(), lStaple.getHeight());
        // The staple is drawn at half its natural size, anchored at the bottom-right corner: a
        // 40x20 image becomes the 20x10 rectangle ending exactly at (right, bottom).
        int                 lStapleWidth = lStaple.getWidth()/2;
        int                 lStapleHeight= lStaple.getHeight()/2;
        Rect                lDest = new Rect(  lRect.right - lStapleWidth, 
                                        lRect.bottom - lStapleHeight, 
                                        lRect.right, 
                                        lRect.bottom );

        canvas.drawBitmap(lStaple, lOrig, lDest, lPaint);

        // save and restore keep the rotation from reaching drawClip's clip.
        canvas.save();
        // Rotates 25 degrees around the bottom-right corner, so the offset on the next line is
        // measured along the tilted axes.
        canvas.rotate(25.0f, lRect.right, lRect.bottom);
        lDest.offset(-65, -27);
        canvas.drawBitmap(lStaple, lOrig, lDest, lPaint);
        canvas.restore();

        drawClip(lRect, canvas);
    }

    /**
     * Reporting zero for both minimums lets the drawable fill any view size.
     */
    @Override
    public int getMinimumHeight()
    {
        return 0;
    }

    @Override
    public int getMinimumWidth()
    {
        return 0;
    }

    private void drawClip(Rect aOrig, Canvas aCanvas)
    {
        Paint               lPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap              lClip = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clip);
        Rect                lClipOrig = new Rect(0, 0, lClip.getWidth(), lClip.getHeight());
        int                 lClipWidth = lClip.getWidth()/2;
        int                 lClipHeight= lClip.getHeight()/2;
        Rect                lDest = new Rect(  aOrig.right - lClipWidth, 
                                        aOrig.bottom - lClipHeight, 
                                        aOrig.right, 
                                        aOrig.bottom );

        // Moves the clip 35 pixels right, past the right edge of the bounds, and 127 up: with
        // corner (300,200) and a 50x40 clip, the rectangle (275,180,300,200) becomes
        // (310,53,335,73).
        lDest.offset(35, -127);
        aCanvas.drawBitmap(lClip, lClipOrig, lDest, lPaint);
    }
}
