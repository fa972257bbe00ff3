/*
 * Joins MP4 recordings with mp4parser and copies files byte for byte. mergeVideos parses two files
 * as Movies and writes a new MP4 in which each track of the second is appended to the same-index
 * track of the first. appendVideo and appendVideoWithEvents grow a target file: a non-empty target
 * is merged with the segment into target.tmp, which then replaces the target, while a missing
 * target receives a plain copy of the segment. They differ in whether the segment is deleted
 * afterwards and whether failures post events.
 */
package com.video.master.camera;

import android.os.Environment;
import android.util.Log;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.video.master.application.EventBusHelper;
import com.video.master.function.shot.event.PathHolder;
import com.video.master.function.shot.event.SelectionState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class VideoUtils {

    static {
        // The computed path is held only in this local variable and is not stored anywhere.
        String tempPath = Environment.getExternalStorageDirectory()+File.separator+"WonderVideo"+File.separator+"MediaTemp";
    }


    /**
     * 按顺序拼接两个视频, 结果写入 outputPath
     */
     public static void mergeVideos(String v1,String v2,String outputPath) throws IOException {
        // The output file is created or truncated before either input is parsed, so a parse
        // failure leaves it behind; the stream is closed before rethrowing.
        FileOutputStream fos = new FileOutputStream(new File(outputPath));
        FileChannel out = fos.getChannel();

        Movie m1 = null;
        Movie m2 = null;
        // Any throwable from parsing, not just IOException, is wrapped in an IOException.
        try {
            m1 = MovieCreator.build(v1);
        } catch (Throwable t) {
            t.printStackTrace();
            fos.close();
            throw new IOException(t);
        }
         try {
             m2 = MovieCreator.build(v2);
         } catch (Throwable t) {
             t.printStackTrace();
             fos.close();
             throw new IOException(t);
         }
            Movie result = null;
            if (m1 == null && m2 == null) {

                result = new Movie();
            }else if (m1 != null && m2 == null){
                result = m1;
            }
            else if (m1 == null && m2 != null){
                result = m2;
            }else {

         List<Track> videoTracks1 = m1.getTracks();
         List<Track> videoTracks2 = m2.getTracks();

         result = new Movie();

         // Both files must have the same number of tracks in the same order, such as video then
         // audio: the loop runs to the longer list, and get throws past the end of the shorter
         // one.
         for (int i = 0; i<videoTracks1.size() || i<videoTracks2.size(); i++) {
             result.addTrack(new AppendTrack(videoTracks1.get(i), videoTracks2.get(i)));
         }
            }
            // Builds the whole container in memory and writes it through the output channel.
            new DefaultMp4Builder().build(result).writeContainer(out);
            out.close();fos.close();
    }

     /**
      * Appends segmentPath to targetPath via a ".tmp" merge, then deletes segmentPath; if
      * targetPath is missing or empty, segmentPath is copied in instead. Returns false on any
      * exception or when targetPath cannot be created.
      */
     public static boolean appendVideo(String targetPath, String segmentPath){
         boolean valid = false;
         try{
             File targetFile = new File(targetPath);
             File segmentFile = new File(segmentPath);
             // Appending requires the target to exist with at least one byte; an existing empty
             // file goes to the copy branch.
             boolean exists = targetFile.exists(), isAppend = exists && (targetFile.length() > 0);
             if(isAppend){
                 String tmpPath = targetPath+".tmp";
                 // If the merge throws, nothing is deleted and false is returned, leaving target
                 // and segment intact beside the .tmp file.
                 mergeVideos(targetPath, segmentPath, tmpPath);
                 //并删除原文件
                 segmentFile.delete();
                 // The results of delete and renameTo are ignored, so true here only means the
                 // merge did not throw.
                 targetFile.delete();
                 File mergedFile = new File(tmpPath);
                 mergedFile.renameTo(targetFile);
             }else{
                 //加入没有则创建一个并把当前的复制进去
                 if(targetFile.createNewFile()){
                     copyFile(segmentPath, targetPath);
                     segmentFile.delete();
                 }else{
                     //失败了写入失败
                     return valid;
                 }

             }
             valid = true;
         }catch (Exception e){
            Log.e("VideoUtils", "", e);
         }

         return valid;
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream; closing both streams is left
     * to the caller.
     */
    public static void copyStream(FileInputStream is, FileOutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int r;

        while ((r = is.read(buffer)) > 0) {
            os.write(buffer, 0, r);
        }
    }

    /**
     * Overwrites an existing file at the destination path.
     */
    public static void copyFile(String from,String to) throws IOException {
        FileInputStream fis = new FileInputStream(from);
        FileOutputStream fos = new FileOutputStream(to);

        copyStream(fis, fos);

        fis.close();
        fos.close();
    }

    /**
     * Same as appendVideo, but segmentPath is kept and failures post a SelectionState and a
     * PathHolder carrying the exception text.
     */
    public static boolean appendVideoWithEvents(String targetPath, String segmentPath){
        boolean valid = false;
        try{
            File targetFile = new File(targetPath);

            boolean exists = targetFile.exists(), isAppend = exists && (targetFile.length() > 0);
            if(isAppend){
                String tmpPath = targetPath+".tmp";
                mergeVideos(targetPath, segmentPath, tmpPath);
                //并删除原文件
                targetFile.delete();
                File mergedFile = new File(tmpPath);
                mergedFile.renameTo(targetFile);
            }else{
                //加入没有则创建一个并把当前的复制进去
                if(targetFile.createNewFile()){
                    copyFile(segmentPath, targetPath);
                }else{
                    //失败了写入失败
                    return valid;
                }

            }
            valid = true;
        }catch (Exception e){
            Log.e("VideoUtils", "", e);
            // Both events are posted only on an exception; a createNewFile failure returns false
            // without posting anything.
            EventBusHelper.post(new SelectionState(true));
            EventBusHelper.post(new PathHolder(1, e.toString()));

        }

        return valid;
    }

}
