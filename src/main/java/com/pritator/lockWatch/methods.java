/*
 * Drawing helpers: cp builds a text Paint, getDate formats a date with a pattern, and getBitmap
 * decodes an image file downsampled by its size, then fits it to a target width and height or
 * returns null on any failure.
 */
package com.pritator.lockWatch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class methods extends Activity{
	/**
	 * Replaced by each cp call, so it always holds the Paint most recently built.
	 */
	Paint p;

	Paint cp(int alpha,Paint.Align align,int color,int size,Typeface typo,boolean outline){
		// Alpha is only capped at 255; values below 0 are passed on unchanged.
		if(alpha>255){alpha=255;}
		   p = new Paint();
		   p.setTextAlign(align);
		   p.setAntiAlias(true);
		   p.setColor(color);
		   p.setTextSize(size);
		   p.setTypeface(typo);
		   p.setAlpha(alpha);
		   // Outline switches the Paint to stroke style with width 1, so glyphs are drawn as
		   // outlines instead of filled.
		   if(outline==true){
			   p.setStrokeWidth(1);
			   p.setStyle(Paint.Style.STROKE);
		   }

		return p;
	}

	String getDate(String t, Date d){
	    SimpleDateFormat simpleDate = new SimpleDateFormat(t);
	    return simpleDate.format(d);
	}
	
	Bitmap getBitmap(String bmpURI, int w, int h, boolean strechBG){
		Bitmap bitmapShow =null;
		try {
	    	System.gc();
	    	// Decode image size only
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(bmpURI, opts);
	        opts.inJustDecodeBounds = false;
	        
	        // Sample size shrinks the decode: a 3000x2000 file uses size 2 and decodes at about
	        // 1500x1000, and RGB_565 halves bytes per pixel.
	        if (opts.outHeight<=2000 && opts.outWidth<=2000){
	        	opts.inSampleSize = 1;
	        }
	        else if (opts.outHeight<=4000 && opts.outWidth<=4000){
	        	opts.inDither = true;
	        	// preferred is default (ARGB_8888)
	        	opts.inPreferredConfig = Bitmap.Config.RGB_565;
	        	opts.inSampleSize = 2;

	        }
	        else{
                opts.inDither = true;
                // preferred is default (ARGB_8888)
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inSampleSize = 3;
            }
	        
	        
	        Bitmap bitmap = BitmapFactory.decodeFile(bmpURI, opts);
			
			double bw = bitmap.getWidth();
			double bh = bitmap.getHeight();
			if(strechBG==true){
				bitmapShow = Bitmap.createScaledBitmap(bitmap, w, h, true);	
			}else{
				// Within 10 pixels of the target, the bitmap is kept as is; otherwise it is scaled
				// to height h, e.g. 1500x1000 with h=800 gives y=1.25 and 1200x800.
				if(bw>w+10 || bh>h+10 ){
					// scale to the target height, keeping the aspect ratio
					double y=bh/h;
					int x=(int) (bw/y);

					bitmapShow = Bitmap.createScaledBitmap(bitmap, x, h, true);
				}
				else{
					bitmapShow=bitmap;
				}
			}
		} catch (Exception e) {
			bitmapShow=null;
		}
		return bitmapShow;
	}
}
