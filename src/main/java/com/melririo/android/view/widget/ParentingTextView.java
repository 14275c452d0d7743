/*
 * Text view that swaps its typeface for a Roboto asset chosen from the textStyle attribute.
 */
package com.melririo.android.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ParentingTextView extends AppCompatTextView {

    public ParentingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, which keeps the default typeface.
        if (!isInEditMode()) {
            applyFont(context, attrs);
        }
    }

    /**
     * Apply the Roboto font matching the textStyle attribute to the TextView
     * @param context the current context
     * @param attrs attributes passed into the view constructor
     */
    private void applyFont(Context context, AttributeSet attrs) {
        String textStyle = "http://schemas.android.com/apk/res/android";
        Typeface font;

        if (attrs != null) {
            // Reads android:textStyle as an int from the Android namespace, defaulting to 0 when
            // absent.
            int fontStyle = attrs.getAttributeIntValue(textStyle, "textStyle", 0);
            font = loadFont(context, fontStyle);
        } else {
            // Without attributes, the regular face is used.
            font = loadFont(context, 0);
        }
        setTypeface(font);
    }

    public static Typeface loadFont(Context context, int fontStyle){
        String face = "fonts/Roboto-Light.ttf";
        // textStyle flags are normal 0, bold 1, italic 2 and bold|italic 3; bold maps to Medium
        // rather than Bold, and any other value keeps Light.
        switch (fontStyle) {
            case 0:
                face = "fonts/Roboto-Regular.ttf";
                break;
            case 1:
                face = "fonts/Roboto-Medium.ttf";
                break;
            case 2:
                face = "fonts/Roboto-Italic.ttf";
                break;
            case 3:
                face = "fonts/Roboto-BoldItalic.ttf";
                break;
            default:
                break;
        }
        return TypefaceCache.loadTypeface(face, context);
    }
}
