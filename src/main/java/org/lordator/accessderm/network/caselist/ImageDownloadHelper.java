/*
 * Downloads an image and decodes it at reduced size to limit memory. Each getBitmapFromURL opens
 * the URL twice through getInputStreamFromURL: the first stream is read only for the image's
 * dimensions, the second is decoded with the chosen inSampleSize. Both methods return null rather
 * than throwing when a download or decode fails.
 */
package org.lordator.accessderm.network.caselist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.util.ApplicationData;

public class ImageDownloadHelper extends VignetHttpHelper {

	@Override
	public void OnResponseReceived(String resMessage, String data) {

	}

	@Override
	public String getVignetXML() {
		return null;
	}
	 
	
	public Bitmap getBitmapFromURL(String url, int reqWidth, int reqHeight) {
	  Bitmap bitmap = null;
	    try {
	        InputStream in = getInputStreamFromURL(url);
	        
	        // First pass only reads the image bounds
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        
	        // With inJustDecodeBounds set, this decode returns null and only fills outWidth and
	        // outHeight, so bitmap stays null if a later step fails.
	        bitmap = BitmapFactory.decodeStream(in, null, options);
	        
	        int height = options.outHeight;
	        int width = options.outWidth;
	        
	        int inSampleSize = 1;
	        
	        // Example: a 2000 high by 1000 wide image with 500 by 400 requested gives heightRatio
	        // 4 and widthRatio round(2.5) = 3; the smaller is taken, so inSampleSize is 3.
	        if (height > reqHeight || width > reqWidth)
	        {
	        	int heightRatio = Math.round((float) height/ (float) reqHeight);
	            int widthRatio = Math.round((float) width / (float) reqWidth);
	            inSampleSize = heightRatio < widthRatio ? heightRatio :  widthRatio;
	        }
	        
	        options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
	        
	      
	        in.close();
	        in = getInputStreamFromURL(url);
	        
	        try {
	            bitmap = BitmapFactory.decodeStream(in, null, options);
	        } catch (OutOfMemoryError e) {
	        	bitmap = null;
	        } catch (Exception ex){
	        	bitmap = null;
	        }
	        
	        in.close();
	    }
	    catch (IOException e1) {
	    	 Log.i("ERROR", e1.getMessage());
	    } catch(Exception e2){
	    	e2.printStackTrace();
	    }
	    return bitmap;
	}
	
	public Bitmap getBitmapFromURL(String url, Context context) {
		  Bitmap bitmap = null;
		    try {
		        InputStream in = getInputStreamFromURL(url);
		        
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        
		        bitmap = BitmapFactory.decodeStream(in, null, options);
		        
		        // The sample size comes from ApplicationData.calculateInSampleSize with fixed 456
		        // and 760 instead of caller-given sizes.
		        options.inSampleSize = ApplicationData.calculateInSampleSize( options, 456, 760 );
	            options.inJustDecodeBounds = false;
		        
		      
		        in.close();
		        in = getInputStreamFromURL(url);
		        
		        try {
		            bitmap = BitmapFactory.decodeStream(in, null, options);
		        } catch (OutOfMemoryError e) {
		        	bitmap = null;
		        } catch (Exception ex){
		        	bitmap = null;
		        }
		        
		        in.close();
		    }
		    catch (IOException e1) {
		    	 Log.i("ERROR", e1.getMessage());
		    } catch(Exception e2){
		    	 Log.i("ERROR", e2.getMessage());
		    }
		    return bitmap;
		}

}
