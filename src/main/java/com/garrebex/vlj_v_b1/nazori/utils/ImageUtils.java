/*
 * Loads bitmaps from the app's private "images" folder, or from any File, and decodes downscaled
 * bitmaps in two passes. The first pass reads only the image bounds, calculateInSampleSize turns
 * those bounds into a sampling factor, and the second pass decodes the pixels.
 */
package com.garrebex.vlj_v_b1.nazori.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ImageUtils {

    //一枚ずつのファイルの位置のみで指定して、ファイルをLoadする
    public static final Bitmap loadBitmap(Context context, String path){
        // The path is resolved under getFilesDir()/images, so callers pass only the name relative
        // to that folder; exists() uses the same rule.
        File file = new File(context.getFilesDir(), "images/" + path);
        return loadBitmap(file);
    }

    public static final boolean exists(Context context, String path){
        File file = new File(context.getFilesDir(), "images/" + path);
        return file.exists();
    }

    /**
     * Any failure, such as a missing file, returns null instead of throwing; decodeStream can also
     * give null for data it cannot decode. The finally block closes whichever streams were opened
     * and ignores errors from closing.
     */
    public static final Bitmap loadBitmap(File file) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;

        try{
            fis= new FileInputStream(file);
            bis= new BufferedInputStream(fis);
            Bitmap bmp= BitmapFactory.decodeStream(bis);
            try{
                bis.close();
                fis.close();
            }catch(Exception e){

            }
            return bmp;

        }catch(Exception e){
            return null;
        }finally{
            try{
                if(bis != null){
                    bis.close();
                }
                if(fis != null){
                    fis.close();
                }
            }catch(Exception e){

            }
        }
    }


    /**
     * 画像のサイズを設定し、画像ファイルを取得するメソッド
     *
     * @param path
     * ファイルのパス
     * @param reqWidth
     * 希望の横幅
     * @param reqHeight
     * 希望の縦幅
     * @return 指定されたサイズの画像
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels, so this first call is cheap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second decode uses the computed inSampleSize, so both sides shrink by that factor;
        // the result can be null if the file cannot be decoded.
        Bitmap bitmap= BitmapFactory.decodeFile(path, options);

        return bitmap;

    }
    /**
     * Stays 1 when the image already fits. Otherwise the factor comes from the smaller side:
     * 800x600 with a 200x200 request rounds 600/200 to 3, and 400x1000 with a 100x100 request
     * rounds 400/100 to 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height)
                inSampleSize = Math.round((float) height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        return inSampleSize;
    }

}
