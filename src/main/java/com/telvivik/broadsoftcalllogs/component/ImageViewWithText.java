/*
 * Compound view that inflates an image and a text into itself and sets them from the android:src
 * and android:text attributes given in XML. Only the two-argument constructor, the one used for
 * XML inflation, builds and binds the child views, and setImageResource and setText forward to
 * those views, so they need a view built that way.
 */
package com.telvivik.broadsoftcalllogs.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivik.broadsoftcalllogs.R;

public class ImageViewWithText extends LinearLayout{
	
	private ImageView mImageView;
    private TextView mTextView;
    

    public ImageViewWithText(final Context context) {
        super(context);
    }

    public ImageViewWithText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this LinearLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.imageview_with_text, this, true);
        
        mTextView = (TextView)findViewById(R.id.tvImageBtnWithText);       
        mImageView = (ImageView)findViewById(R.id.ivImageViewWithText);
        
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithText);
        
        // Unset attributes return null and keep the layout's defaults.
        final CharSequence text = typedArray.getText(R.styleable.ImageViewWithText_android_text);
        if (null != text) {
        	mTextView.setText(text);
        }
        
        final Drawable drawable = typedArray.getDrawable(R.styleable.ImageViewWithText_android_src);
        if(null != drawable){
        	mImageView.setImageDrawable(drawable);
        }
        
        // Returns the attribute array to the system pool; it must not be read after this.
        typedArray.recycle();
    }
    
    public ImageViewWithText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setImageResource(int resId) {
    	mImageView.setImageResource(resId);
    }
    
    public void setText(String text) {
    	mTextView.setText(text);
    }

}
