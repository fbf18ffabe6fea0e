/*
 * Builds text Paints and measures how much of a string fits a width. getDrawSize creates a white,
 * anti-aliased, left-aligned Paint for the font name and size. computeTextProperty then shortens
 * the string until it fits and reports the pixel width, the line height and the UTF-8 byte length
 * of the kept prefix.
 */
package jp.co.zenledex.bisque.lib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class BQFontUtil
{
    public static Paint newPaint(String _typeface, float _size) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(_size);
        paint.setAntiAlias(true);
        paint.setHinting(Paint.HINTING_ON);
        paint.setSubpixelText(true);
        paint.setTextAlign(Paint.Align.LEFT);

        // Names ending in ".ttf" are loaded through BQTypefaces; any exception there is logged,
        // and the system typeface path below is used instead.
        if (_typeface.endsWith(".ttf")) {
            Typeface font = null;
            try {
                font = BQTypefaces.get(_typeface);
                paint.setTypeface(font);
                return paint;
            } catch (Exception e) {
                Log.e("BQFontUtil", "error to create ttf type face: " + _typeface);
            }
        }

        // Fall back to a system typeface of that name
        Typeface font = Typeface.create(_typeface, Typeface.NORMAL);
        paint.setTypeface(font);

        return paint;
    }

    public static TextProperty getDrawSize(String _text, String _fontName, 
            float fontSize, float maxWidth) {
        Paint paint = BQFontUtil.newPaint(_fontName, fontSize);
        return computeTextProperty(_text, maxWidth, paint);
    }

    public static TextProperty computeTextProperty(String _text, float _maxWidth, Paint _paint) {

        Paint.FontMetricsInt fm = _paint.getFontMetricsInt();
        // The line height spans the font's full top-to-bottom extent, rounded up.
        int height = (int) Math.ceil(fm.bottom - fm.top);
        int strlen = _text.length();
        // Starts at the maximum width, so if no prefix fits (strlen reaches 0) the reported width
        // is _maxWidth itself.
        float totalSize = _maxWidth;

        // Shorten the text until it fits into the maximum width
        do {        
            if (strlen <= 0) break;
            // Each pass drops one trailing char. With _maxWidth 100 and widths 120, 105 and 98 for
            // 10, 9 and 8 chars, strlen ends at 8 and totalSize at 98; a width exactly equal to
            // the maximum does not count as fitting.
            float measured = (float) Math.ceil(_paint.measureText(_text, 0, strlen));
            if (measured < _maxWidth) {
                totalSize = measured;
                break;
            }
            --strlen;
        } while(true);

        try {
            // The length is reported in UTF-8 bytes, not chars: two kept characters of three bytes
            // each give 6.
            strlen = _text.substring(0, strlen).getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            strlen = 0;
        }

        return new TextProperty((int) totalSize, height, strlen);
    }

    static class TextProperty {
        public final int m_width;
        public final int m_height;
        public final int m_stringLength;

        public TextProperty(int width, int height, int stringLength) {
            m_width = width;
            m_height = height;
            m_stringLength = stringLength;
        }
    }
}
