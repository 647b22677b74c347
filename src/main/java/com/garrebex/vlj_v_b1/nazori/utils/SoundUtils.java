/*
 * Plays sound files from the app's "sounds" folder through one static MediaPlayer, so only one
 * sound plays at a time. Starting a new sound stops and releases the previous player, and the
 * player clears itself when playback completes or fails.
 */
package com.garrebex.vlj_v_b1.nazori.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class SoundUtils {

    /**
     * Shared by all callers; it is null whenever no sound is loaded.
     */
    public static MediaPlayer player;

    public static boolean exists(Context context, String fileName){
        File file = new File(context.getFilesDir(), "sounds/" + fileName);
        return file.exists();
    }

    public static void playSound(Context context, String fileName) throws IOException {
        // A missing file is skipped silently and does not count as an error.
        if(!exists(context, fileName)){
            return;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player =  new MediaPlayer();
        FileInputStream fos= null;
        try {
            fos = new FileInputStream(new File(context.getFilesDir(), "sounds/" + fileName).getAbsolutePath());
            final FileDescriptor fd = fos.getFD();
            player.setDataSource(fd);
            player.prepare();
            // Playback end releases the player and nulls the static field so the next call starts
            // fresh.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.release();
                    player = null;
                }
            });

            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
            // Non-IO failures are wrapped so callers only need to handle IOException; the player
            // is already released at this point.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }finally {
            if(fos != null){
                try{
                    fos.close();
                }catch (IOException e){

                }
            }
        }
    }
    public static void stopSound(){
        if(player == null){
            return;
        }
        // A player that exists but is not playing, for example one that is paused, is left
        // untouched.
        if(!player.isPlaying()){
            return;
        }
        player.stop();
        player.release();
        player = null;
    }
}
