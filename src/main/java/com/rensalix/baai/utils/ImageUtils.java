package com.rensalix.baai.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.rensalix.baai.db.BinaryDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
	private static final String TAG = ImageUtils.class.getSimpleName();
	/**
	 * Default width bound, in pixels, that getUploadPicPath uses when it is passed 0.
	 */
	public static final int MAX_ICON_BOUND = 480;
	/**
	 * True only for a non-null path naming something that exists on disk.
	 */
	private static boolean isFileAvaliable(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Use ContentResolver to get real file path
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath(final Context context, final Uri uri ) {
		// Null or file schemes use the Uri path directly, and content Uris are resolved through
		// the media DATA column. Any other scheme, or a query with no row or no such column,
		// yields null.
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	public static Bitmap getProperBmWithBoundLimitFromFileDes(String filePath, int bound) {
		Bitmap bm = null;
		Options op = new Options();
		// The first pass reads only the dimensions into op without allocating pixels; a decode
		// exception returns null.
		op.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(filePath, op);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// With bound 0 the image is sampled by 4. Otherwise scale is the width divided by the
		// bound and truncated: 1920 / 480 = 4, while a 600-pixel-wide image with bound 480 gives 1
		// and is decoded at full size. The decoder rounds inSampleSize down to a power of two, so
		// 3000 / 480 = 6 samples by 4.
		int scale = 4;
		if (bound != 0) {
			scale = op.outWidth / bound;
		}
		if (scale > 1) {
			op.inSampleSize = scale;
		}
		// The second pass decodes the pixels with the chosen sample size.
		op.inJustDecodeBounds = false;
		try {
			bm = BitmapFactory.decodeFile(filePath, op);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bm;
	}
	
	public static String getCompressFileName() {
		// Names have one-second resolution, so two calls within the same second return the same
		// path and the later write replaces the earlier file.
		Date time = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = fmt.format(time);
		fileName += ".jpg";
		return BinaryDirs.rootPath + File.separator + BinaryDirs.TEMP_DIR_NAME + File.separator + fileName;
	}
	
	public static Uri getUploadPicPath(final Context context, final Uri fileUri,
			final int maxIconBound) {
		Uri retUri = null;
		String filePath = getRealFilePath(context, fileUri);
		// Passing 0 selects MAX_ICON_BOUND, so 0 means the default rather than no limit.
		int maxBound = maxIconBound == 0 ? MAX_ICON_BOUND : maxIconBound;
		Bitmap bm = getProperBmWithBoundLimitFromFileDes(filePath, maxBound);
		String outPath = getCompressFileName();
		
		if (bm != null) {
            try {
                FileOutputStream fo = new FileOutputStream(outPath);
                // Writes a quality-70 JPEG and recycles the bitmap right afterwards, since only
                // the file is needed from here on.
                bm.compress(Bitmap.CompressFormat.JPEG, 70, fo);
                if (fo != null) {
                    fo.close();
                }
                
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                    bm = null;
                }
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the method returns null.
                return retUri;
            }
            File newF = new File(outPath);
            retUri = Uri.fromFile(newF);
      }
		return retUri;
	}
	
	public static Uri makeWaterMark(Context ctx,  Uri src, String waterMarkUrl) {
		Bitmap bitmap1 = null;
		Bitmap bitmap2 = null;
		Uri retUri = null;
		try {
			bitmap1 = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), src);
			// Loads the watermark synchronously through the shared image loader, blocking the
			// calling thread until it is available. If it comes back null, only the scaled image
			// is saved.
			bitmap2 = BaaiImageLoader.getInstance().loadImageSync(waterMarkUrl);
			
	        if (bitmap1 != null) {
	            int w = bitmap1.getWidth(), h = bitmap1.getHeight();
	            
	            // scale to a width of 800
	            float scaleWidth = ((float) 800) / w;   
	            // Using the same factor on both axes keeps the aspect ratio, so 1600x1200 becomes
	            // 800x600.
	            float scaleHeight = scaleWidth; 
	            Matrix matrix = new Matrix();   
	            matrix.setScale(scaleWidth, scaleHeight);  
	            Bitmap newbitmap = Bitmap.createBitmap(bitmap1, 0, 0, w,   
	                    h, matrix, true);
	            
	            // Canvas drawing needs a mutable bitmap, so the scaled image is copied as mutable
	            // ARGB_8888.
	            newbitmap = newbitmap.copy(Bitmap.Config.ARGB_8888, true);  
	            
	            Canvas cv = new Canvas(newbitmap); 
	            
	            if (bitmap2 != null) {
	            	// With the 800x600 example and a 50-pixel-high watermark, the top edge lands
	            	// at y = 540.
	            	int wmH = bitmap2.getHeight();
	            	// The watermark goes 15 px from the left, with its top at the scaled height - its
	            	// height - 10.
	            	cv.drawBitmap(bitmap2, 15, newbitmap.getHeight() - wmH - 10, null);  
	            }  
	            cv.save(Canvas.ALL_SAVE_FLAG);  
	            cv.restore();  
	              
	            String outPath = getCompressFileName();
	            if (newbitmap != null) {
	                FileOutputStream fo = new FileOutputStream(outPath);
	                // Written at quality 80; retUri is set only after the stream has been closed.
	                newbitmap.compress(Bitmap.CompressFormat.JPEG, 80, fo);
	                if (fo != null) {
	                    fo.close();
	                }
	                
	                File f = new File(outPath);
	                retUri = Uri.fromFile(f);
	            }
	            
	            // The source, the watermark and the scaled copy are all recycled once the file is
	            // written.
	            if (bitmap1 != null && !bitmap1.isRecycled()) {
	            	bitmap1.recycle();
	                bitmap1 = null;
	            }
	            
	            if (bitmap2 != null && !bitmap2.isRecycled()) {
	            	bitmap2.recycle();
	                bitmap2 = null;
	            }
	            
	            if (newbitmap != null && !newbitmap.isRecycled()) {
	            	newbitmap.recycle();
	                newbitmap = null;
	            }
	            
	            System.gc();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retUri;
	}
	
	public static Uri makePic(Context ctx,  Uri src) {
		Bitmap bitmap1 = null;
		Uri retUri = null;
		try {
			bitmap1 = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), src);
			// An image that is already 800x800 comes back as the same Uri without being re-encoded
			// or recycled.
			if (bitmap1 != null && bitmap1.getWidth() == 800 && bitmap1.getHeight() == 800) {
				return src;
			}
			
	        if (bitmap1 != null) {
	            int w = bitmap1.getWidth(), h = bitmap1.getHeight();
	            // scale to a width of 800
	            float scaleWidth = ((float) 800) / w;   
	            float scaleHeight = scaleWidth; 
	            Matrix matrix = new Matrix();   
	            
	            matrix.setScale(scaleWidth, scaleHeight);  
	            Bitmap newbitmap = Bitmap.createBitmap(bitmap1, 0, 0, w,   
	                    h, matrix, true);
	            
	            newbitmap = newbitmap.copy(Bitmap.Config.ARGB_8888, true);  

	            String outPath = getCompressFileName();
	            if (newbitmap != null) {
	                FileOutputStream fo = new FileOutputStream(outPath);
	                // Written at quality 80 to a new temp file.
	                newbitmap.compress(Bitmap.CompressFormat.JPEG, 80, fo);
	                if (fo != null) {
	                    fo.close();
	                }
	                
	                File f = new File(outPath);
	                retUri = Uri.fromFile(f);
	            }
	            
	            if (bitmap1 != null && !bitmap1.isRecycled()) {
	            	bitmap1.recycle();
	                bitmap1 = null;
	            }
	            
	            if (newbitmap != null && !newbitmap.isRecycled()) {
	            	newbitmap.recycle();
	                newbitmap = null;
	            }
	            System.gc();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retUri;
	}
	
	public static Uri makeWaterMark(Context ctx,int backRes, int objRes1, int objRes2) {
		Bitmap bitmap1 = null;
		Bitmap bitmap2 = null;
		Bitmap bitmap3 = null;
		Uri retUri = null;
		try {
			// A resource that fails to decode leaves a null bitmap; the getWidth calls below then
			// throw, and the catch turns that into a null result.
			bitmap1 = BitmapFactory.decodeResource(ctx.getResources(), backRes);
			bitmap2 = BitmapFactory.decodeResource(ctx.getResources(), objRes1);
			bitmap3 = BitmapFactory.decodeResource(ctx.getResources(), objRes2);
			int w = bitmap1.getWidth(), h = bitmap1.getHeight();
			int ww = bitmap2.getWidth(), wh = bitmap2.getHeight();
			int fw = bitmap3.getWidth(), fh = bitmap3.getHeight();
			// scale the background to a width of 800
			float scaleWidth = ((float) 800) / w;   
			float scaleHeight = scaleWidth; 
			Matrix matrix = new Matrix();   
			matrix.setScale(scaleWidth, scaleHeight);  
			Bitmap newbitmap = Bitmap.createBitmap(bitmap1, 0, 0, w,   
					h, matrix, true);
			
			newbitmap = newbitmap.copy(Bitmap.Config.ARGB_8888, true);  
			
			Canvas cv = new Canvas(newbitmap);  
			// Both overlays are centered on an 800x800 area, so a 200x100 overlay is drawn at
			// (300, 350). The objRes2 overlay is drawn last and sits on top.
			cv.drawBitmap(bitmap2, (800-ww)/2, (800-wh)/2, null);  
			cv.drawBitmap(bitmap3, (800-fw)/2, (800-fh)/2, null);  
			cv.save(Canvas.ALL_SAVE_FLAG);  
			cv.restore();  
			  
			String outPath = getCompressFileName();
			if (newbitmap != null) {
				FileOutputStream fo = new FileOutputStream(outPath);
				// Quality 90, higher than the other writers in this class.
				newbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fo);
				if (fo != null) {
					fo.close();
				}
				
				File f = new File(outPath);
				retUri = Uri.fromFile(f);
			}
			
			if (bitmap1 != null && !bitmap1.isRecycled()) {
				bitmap1.recycle();
				bitmap1 = null;
			}
			
			if (bitmap2 != null && !bitmap2.isRecycled()) {
				bitmap2.recycle();
				bitmap2 = null;
			}
			
			if (bitmap3 != null && !bitmap3.isRecycled()) {
				bitmap3.recycle();
				bitmap3= null;
			}
			
			if (newbitmap != null && !newbitmap.isRecycled()) {
				newbitmap.recycle();
				newbitmap = null;
			}
			
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retUri;
	}

	public static Uri picRotation(final Context context, int degree, Uri fileUri) {
		Uri retUri = null;
		Bitmap bitmap1 =  null;
		try {
			bitmap1 = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileUri);
            Matrix matrix = new Matrix();   
            // postRotate turns about the origin, and createBitmap sizes the result to hold the
            // rotated image, so 90 degrees turns a 400x300 image into 300x400.
            matrix.postRotate(degree);
            Bitmap bm = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
            bm = bm.copy(Bitmap.Config.ARGB_8888, true);
            String outPath = getCompressFileName();
			if (bm != null) {
                FileOutputStream fo = new FileOutputStream(outPath);
                // Saves the rotated copy as a quality-75 JPEG in a new temp file.
                bm.compress(Bitmap.CompressFormat.JPEG, 75, fo);
                if (fo != null) {
                    fo.close();
                }
                File newF = new File(outPath);
                retUri = Uri.fromFile(newF);
			}
			
            if (bitmap1 != null && !bitmap1.isRecycled()) {
            	bitmap1.recycle();
                bitmap1 = null;
            }
            
            if (bm != null && !bm.isRecycled()) {
            	bm.recycle();
                bm = null;
            }
            
            System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retUri;
	}
}
