/*
 * Shrinks an image file into a JPEG of bounded size under an IM/picFile folder on external
 * storage, either on the calling thread or through a three-thread pool. Decoding first reads only
 * the bounds and derives a sample factor so the bitmap fits roughly 1080x1920, then decodes. The
 * bitmap is encoded at quality 100 and re-encoded at lower qualities while the bytes exceed 280
 * KB. The async path wraps the same steps in ImageSaveTask and reports the target path through
 * PathCallback on the handler's thread.
 */
package com.velnorel.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 说明：图片操作
 * 
 * 
 */

public class ImageUtils {

    /**
     * Shared pool used by saveImageAsync; newScheduledThreadPool keeps three core threads, so at
     * most three saves run at once.
     */
    public static ExecutorService executor= Executors.newScheduledThreadPool(3);
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first loads
     * this class, and callbacks run there.
     */
    private static Handler mainHandler=new Handler();
    /**
     * 计算压缩比
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
    		int reqWidth, int reqHeight) {
    	// 源图片的高度和宽度
    	final int height = options.outHeight;
    	final int width = options.outWidth;
    	int inSampleSize = 1;

    	// No scaling when both sides already fit. Example: 3000x4000 against 1080x1920 gives
    	// widthRatio round(2.78)=3 and heightRatio round(2.08)=2, so 3 is chosen.
    	if (height > reqHeight || width > reqWidth) {
    		// 计算出实际宽高和目标宽高的比率
    		final int heightRatio = Math.round((float) height / (float) reqHeight);
    		final int widthRatio = Math.round((float) width / (float) reqWidth);
    		// 选择宽和高中最大的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
    		// 一定都会小于等于目标的宽和高。
    		inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
    	}
    	return inSampleSize;
    }

    /**
     * 按目标宽高采样解码图片
     * @param path
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmap(String path,int reqWidth, int reqHeight){
    	 BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
     }
    
    /**
     * 图片压缩
     * 
     * @param sourcePath
     *            原图的绝对路径
     * @param targetImageName
     *            目标图片的名称
     * @return 目标文件的绝对路径
     */
    public static String saveCompressedImage(String sourcePath,	String targetImageName) {
    	// A null bitmap from an unreadable path skips writing and returns sourcePath unchanged.
    	Bitmap bitmap=decodeSampledBitmap(sourcePath, 1080, 1920);
        File opFile = new File(getPicDir() + "/" + targetImageName);
        FileOutputStream fio;
        if(bitmap!=null){
        	try {
        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if(bitmap!=null)
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
                fio=new FileOutputStream(opFile);
                // Next quality to try; the first pass above used 100.
                int options=90;
                // Re-encodes at quality 90, 80 and 70, stopping once the bytes reach 280 KB or
                // below or quality reaches 60.
                while(baos.toByteArray().length/1024>280){
                	if(options==60){
                		break;
                	}
                	baos.reset();
                	bitmap.compress(Bitmap.CompressFormat.JPEG,options,baos);
                	options-=10;
                }
                fio.write(baos.toByteArray());
                if(fio!=null){
                	fio.close();
                	if(baos!=null){
                		baos.close();
                	}
                }
                if(!bitmap.isRecycled()&&bitmap!=null){
                	bitmap.recycle();
                	System.gc();
                }
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	// Also reached after a caught I/O exception, so any successful decode returns the
        	// target path.
        	sourcePath=opFile.getPath();
        }
        return sourcePath;
    }
    
    /**
     * 回收bitmap
     * @param bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
			System.gc();
		}
	}
    
    /**
     * Returns null when external storage is not mounted; otherwise creates IM/picFile under its
     * root if absent.
     */
    public static File getPicDir() {
        String FILE_PATH = "/picFile";// 图片的存放地址
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            String path = Environment
                    .getExternalStorageDirectory().getPath()
                    + "/IM";
            dir = new File(path + FILE_PATH);
            if (!dir.exists())
                dir.mkdirs();
        }
        return dir;
    }
    
    /**
     * Receives the target file path once ImageSaveTask finishes, delivered through mainHandler.
     */
    public interface PathCallback{
    	void onPathReady(String resultPath);
    }
    
    /**
     * Runnable form of saveCompressedImage with the same decode, quality loop and 280 KB limit,
     * writing to getPicDir()/targetName.
     */
    public static class ImageSaveTask implements Runnable{
    	private String sourcePath;
    	private String targetName;
    	private PathCallback callback;
    	public ImageSaveTask(String sourcePath, String targetName, PathCallback callback) {
    		super();
    		this.sourcePath = sourcePath;
    		this.targetName = targetName;
    		this.callback = callback;
    	}
    	@Override
    	public void run() {
    		Bitmap bitmap=decodeSampledBitmap(sourcePath, 1080, 1920);
    		final File targetFile = new File(getPicDir() + "/" + targetName);
    		FileOutputStream fio;
    		// For an undecodable source, the callback is posted with the target path.
    		if(bitmap==null&&callback!=null){
    			mainHandler.post(new Runnable(){
    				@Override
    				public void run() {
    					callback.onPathReady(targetFile.getPath());
    				}
    				
    			});
    		}
            try {
            		
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
                    fio=new FileOutputStream(targetFile);
                    int options=90;
                    while(baos.size()/1024>280){
                    	if(options==60){
                    		break;
                    	}
                    	baos.reset();
                    	bitmap.compress(Bitmap.CompressFormat.JPEG,options,baos);
                    	options-=10;
                    }
                    fio.write(baos.toByteArray());
                    if(fio!=null){
                    	fio.close();
                    	if(baos!=null){
                    		baos.close();
                    	}
                    }
                    if(!bitmap.isRecycled()&&bitmap!=null){
                    	bitmap.recycle();
                    	System.gc();
                    }
                    
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // Posted after the write attempt whether or not it succeeded, passing the target path
            // rather than sourcePath.
            if(callback!=null){
            	mainHandler.post(new Runnable(){
    				@Override
    				public void run() {
    					callback.onPathReady(targetFile.getPath());
    				}
            	});
    		}
    	}
    	
    }
    
    /**
     * Returns immediately; the Future from submit is discarded, so results arrive only through
     * callback.
     */
    public static void saveImageAsync(String sourcePath,String targetName,final PathCallback callback){
    	executor.submit(new ImageSaveTask(sourcePath, targetName, callback));
    }
    
    
}
