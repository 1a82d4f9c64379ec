/*
 * Draws a translucent yellow note. note_mask is drawn into a bitmap and copied into a second
 * bitmap. A solid fill is then composited over it with SRC_IN, so the color only shows where the
 * mask has pixels. The colored shape and the note_outline drawable are drawn onto the caller's
 * canvas. Both drawables are loaded on first use and keep the bounds they had at that time.
 */
package net.garbetro.android.stickynote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class StickyNote extends BitmapDrawable
{
    Context mContext;
    /**
     * Loaded lazily in draw; null until the first draw.
     */
    Drawable mStickyNote = null;
    Drawable mStickyNoteOutline = null;

    public StickyNote (Context aContext)
    {
        mContext = aContext;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect        lRect = new Rect();
        lRect.set(getBounds());

        // Bounds are only set when the drawable is first loaded. After a later bounds change, the
        // bitmaps take the new size while the mask keeps its first size.
        if (mStickyNote == null)
        {
            mStickyNote = mContext.getResources().getDrawable(R.drawable.note_mask);

            mStickyNote.setBounds(lRect);
        }

        Bitmap lStickyNoteBmp   = Bitmap.createBitmap(lRect.width(), lRect.height(), Bitmap.Config.ARGB_8888);
        Bitmap lPlain           = Bitmap.createBitmap(lRect.width(), lRect.height(), Bitmap.Config.ARGB_8888);
        Canvas lCanvas          = new Canvas(lStickyNoteBmp);

        mStickyNote.draw(lCanvas);
        // The canvas is redirected to lPlain, so the next draws composite into the second bitmap,
        // which holds the mask copy.
        lCanvas.setBitmap(lPlain);

        Paint   lPaperColor = new Paint(Paint.ANTI_ALIAS_FLAG);

        lCanvas.drawBitmap(lStickyNoteBmp, lRect, lRect, lPaperColor);
        // With SRC_IN, the solid color is kept only where the destination already has alpha, so
        // the fill takes the mask's shape and transparency.
        lPaperColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap lSolid = getSolidBitmap (0, lRect);
        lCanvas.drawBitmap(lSolid, lRect, lRect, lPaperColor);

        // The transfer mode is cleared so that the finished note and the outline blend normally
        // onto the caller's canvas.
        lPaperColor.setXfermode(null);
        lPaperColor.setColor(Color.WHITE);

        canvas.drawBitmap(lPlain, lRect, lRect, lPaperColor);
        canvas.drawBitmap(loadOutline(lRect), lRect, lRect, lPaperColor);
    }

    @Override
    public int getMinimumHeight()
    {
        // The drawable asks for at least 350x235 pixels.
        return 235;
    }

    @Override
    public int getMinimumWidth()
    {
        return 350;
    }

    private Bitmap getSolidBitmap(int aColor, Rect aRect)
    {
        Bitmap lPlain = Bitmap.createBitmap(aRect.width(), aRect.height(), Bitmap.Config.ARGB_8888);
        Canvas lCanvas = new Canvas(lPlain);

        // Fills the whole bitmap with one light yellow at alpha 170 of 255, about two-thirds
        // opaque, whatever aColor is.
        lCanvas.drawARGB(170, 255, 255, 102);

        return lPlain;
    }

    /**
     * Returns a new bitmap of the outline on each call; the drawable itself is created only once.
     */
    private Bitmap loadOutline(Rect aRect)
    {
        if (mStickyNoteOutline == null)
        {
            mStickyNoteOutline = mContext.getResources().getDrawable(R.drawable.note_outline);
            mStickyNoteOutline.setBounds(aRect);
        }

        Bitmap lStickyNoteBmp   = Bitmap.createBitmap(aRect.width(), aRect.height(), Bitmap.Config.ARGB_8888);
        Canvas lCanvas          = new Canvas(lStickyNoteBmp);

        mStickyNoteOutline.draw(lCanvas);

        return lStickyNoteBmp;
    }
}
