/*
 * Turns a list of MusicEditInfo entries into one soundtrack and writes it into a video, reporting
 * each stage to a RecombineListener. start stores the listener and builds one Clip per entry, each
 * cut to its time range with shared volume and PCM settings, then hands them to ClipProcessor. Its
 * callbacks come back through the ClipListener methods. When all clips finish without error,
 * jointClips appends the clip files in order into audioPath on a pool thread. mixAudioInVideo then
 * muxes that audio with the video, and onAudioReady reports success or an error code depending on
 * whether the output file has content.
 */
package com.video.master.audio;

import android.os.AsyncTask;

import com.video.master.audio.ClipProcessor.Clip;
import com.video.master.audio.ClipProcessor.ClipListener;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.application.WorkerThreads;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频重组厂实现类
 */

public class AudioRecombiner implements ClipListener, AudioFactory.AudioCallback {

    /**
     * Log tag passed to every DebugLog call in this class.
     */
    private static final String TAG = "AudioRecombineFactory";
    //要拼接的音频文件列表
    private List<MusicEditInfo> items;
    //裁剪好的音频文件列表
    private List<Clip> clips;
    // 声音音道
    private int channels;
    // bits per PCM sample
    private int bitWidth;
    // sample rate in Hz
    private int sampleRate;
    //需要拼接的音频
    private String audioPath;
    //拼接音频后写进的视频
    private String videoPath;
    /**
     * Applied to every clip, not per entry.
     */
    private float volume;
    //是否替换视频自带的音频
    private boolean replaceAudio;
    //是否保留视频自带的音频
    private boolean keepAudio;
    private RecombineListener listener;
    /**
     * Set by onClipError and checked once in onAllClipsFinished; one failed clip fails the whole
     * job.
     */
    private boolean hasClipError;

    public AudioRecombiner(RecombineBuilder builder) {
        this.items = builder.items;
        this.bitWidth = builder.bitWidth;
        this.channels = builder.channels;
        this.sampleRate = builder.sampleRate;
        this.volume = builder.volume;
        this.audioPath = builder.audioPath;
        this.videoPath = builder.videoPath;
        this.keepAudio = builder.keepAudio;
        this.replaceAudio = builder.replaceAudio;
    }

    /**
     * 准备音频剪切工作列表
     */
    private void prepareClips() {
        // A null list fails at once with err_music_empty, and no clip processing starts.
        if (items == null) {
            if (listener != null)
                listener.onError("err_music_empty");
            return;
        }
	    clips = new ArrayList<>();
	    // Output names share a timestamp prefix plus a 1-based index, so with prefix T the files
	    // are T1.wav, T2.wav and so on, in entry order.
	    String tempName = String.valueOf(System.currentTimeMillis());
	    int index = 0;
        //剪切音频工作片段
	    for (MusicEditInfo clip : items) {
		    int startTime = clip.getClipStartTimeMs();
		    int endTime = clip.getClipEndTimeMs();
		    String outputName = tempName + (++index) + ".wav";
		    Clip cl = Clip.create();
		    cl.setSourcePath(clip.getPath());
		    cl.setOutputPath(outputName);
		    cl.setTempDir(AudioFactory.TEMP_DIR);
		    cl.setVolume(volume);
		    cl.setBitWidth(bitWidth);
		    cl.setChannels(channels);
		    cl.setSampleRate(sampleRate);
		    cl.setRange(startTime, endTime);
		    clips.add(cl);
	    }
        // Results arrive through onClipFinished, onClipError, onProgress and onAllClipsFinished.
        ClipProcessor.processClips(clips, this);
    }

    /**
     * 接收剪切好的音频片段
     */
    private void jointClips() {

        // Runs on the AsyncTask pool, so onJointFinished, onError and everything in
        // mixAudioInVideo are called from that background thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {

            // appendFile opens the target in append mode, so any earlier file at audioPath must be
            // removed or its bytes would come first.
            FileUtils.deleteFile(audioPath);

            // Starts false, so an empty clip list ends in err_joint_error; the first failed append
            // stops the loop.
            boolean isFinish = false;
            for (Clip clip : clips) {
                isFinish = appendFile(clip.getOutputPath(), audioPath);
                if (!isFinish) {
                    break;
                }
            }
            if (isFinish) {
                if (listener != null)
                    listener.onJointFinished();
                DebugLog.verbose(TAG, "Audio Joint finish");
                mixAudioInVideo();
            } else {

                if (listener != null)
                    listener.onError("err_joint_error");
                DebugLog.verbose(TAG, "Audio Joint not complete");
            }

        });

    }

    /**
     * 执行视频与音频的混合
     */
    private void mixAudioInVideo() {
        DebugLog.verbose(TAG, "startMixAudioInVideo");

        String output = AudioFactory.getMixedPath(videoPath);
        // Unless the video's audio is replaced, the source video is moved aside first. The muxer
        // then reads it from there and writes to the output path.
        File source = new File(videoPath);
        if (!replaceAudio) {
            //Rename videopath
            File renameToFile = new File(videoPath);
            // Moves the video to output plus ".src". If the rename fails, the muxer reads the
            // original path instead.
            source = new File(output + ".src");
            if (!renameToFile.renameTo(source)) {
                source = renameToFile;
            }
        }

        // The muxer gets this object only through a weak reference for its callback.
        VideoMuxer muxer = VideoMuxer.create(output, sampleRate, channels, bitWidth, new WeakReference<>(this));

        try {
            //开始混合
            muxer.mux(source, new File(audioPath), keepAudio, replaceAudio);
        } catch (VideoMuxer.VideoFormatErrorException e) {
            // When the muxer reports no video track, the source is copied unchanged to output, so
            // the result still depends on that copy.
            DebugLog.error(TAG, "此视频中找不到视频轨道， 请确认这个视频是否损坏：" + videoPath);
            final boolean isSuccess = FileUtils.copyFile(source.getPath(), output);
            DebugLog.verbose(TAG, "复制没有背景音乐的视频源文件: " + isSuccess);
        }
        // Puts a video that was moved aside back at videoPath. Nothing moves when the rename
        // failed or when output is videoPath itself.
        if (!source.getPath().equals(videoPath) && !output.equals(videoPath)) {
            source.renameTo(new File(videoPath));
        }

        // Called directly, so success is judged only by whether output ends up as a non-empty
        // file.
        onAudioReady(output);


    }

    @Override
    public void onClipInterrupted() {
        DebugLog.verbose(TAG, "Clip interrupted error");
        if (listener != null) {
            listener.onError("err_clip_error");
        }

    }

    /**
     * 音频资源准备完成
     *
     * @param output 拼接完成的音频资源路径
     */
    @Override
    public void onAudioReady(final String output) {
		if (FileUtils.isFileNonEmpty(output)) {
			DebugLog.verbose(TAG, "onMixAudioInVideo finish, output=" + output);
			// The media scan is posted to the main thread; the listener is still called from the
			// current thread.
			WorkerThreads.runOnMain(() -> FileUtils.scanMediaFile(output));
			if (listener != null) {
				listener.onSuccess(output);
			}
		} else {
			// Without a listener the failure is not even logged.
			if (listener != null) {
				DebugLog.verbose(TAG, "onMixAudioInVideo finish, file not exist, failed..");
				listener.onError("err_mix_error");
			}
		}
    }

    /**
     * 单个剪切错误
     */
    @Override
    public void onClipError(Clip clip, Exception error) {
        DebugLog.verbose(TAG, "Clip single error:" + error.toString());
        hasClipError = true;
    }

    /**
     * 单个剪切完成
     */
    @Override
    public void onClipFinished(Clip clip) {
        // Only forwards the event; the overall result waits for onAllClipsFinished.
        DebugLog.verbose(TAG, "Clip single finish:" + clip.outputPath);

        if (listener != null) {
            listener.onClipFinished(clip);
        }
    }

    /**
     * 剪切音频进度值
     */
    @Override
    public void onProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * 全部裁剪都已经执行完成
     */
    @Override
    public void onAllClipsFinished() {
		// Clips are joined only if no single clip reported an error.
		if (hasClipError) {
			DebugLog.verbose(TAG, "Clip encounter error, failed.");
			if (listener != null) {
				listener.onError("err_clip_error");
			}
		} else {
			DebugLog.verbose(TAG, "Clip all finish, start joint audio");
			if (listener != null) {
				listener.onClipsStarted();
			}
			jointClips();
		}
    }

    /**
     * 拼接音频文件列表
     */
    public boolean appendFile(String sourcePath, String targetPath) {
        // Copies the source bytes onto the end of the target through a 4096-byte buffer. It
        // returns false if either file cannot be opened or a read or write throws, and true
        // otherwise, including for an empty source.
        boolean isFinish = true;

        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(sourceFile);
            // Append mode, so repeated calls build one file from successive sources.
            fileOutputStream = new FileOutputStream(targetFile, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // A missing source or an unwritable target leaves a stream null and makes the result false
        // without copying anything.
        if (fileInputStream != null && fileOutputStream != null) {

            byte[] buffer = new byte[4096];
            int readlen = 0;
            try {
                while ((readlen = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, readlen);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            try {
                fileInputStream.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isFinish = false;
        }

        return isFinish;
    }



    /**
     * 启动任务
     */
    public void start(RecombineListener listener) {
        // The listener must be stored before prepareClips, because the empty-items error is
        // reported synchronously from it.
        this.listener = listener;
        prepareClips();
    }

    /**
     * onError receives one of the codes err_music_empty, err_clip_error, err_joint_error or
     * err_mix_error.
     */
    public interface RecombineListener {
        void onSuccess(String path);
        void onClipsStarted();
        // 一个音频切割完成
        void onClipFinished(Clip clip);
        // 拼接完成
        void onJointFinished();
        void onError(String code);
	    void onProgress(float progress);
    }

    /**
     * Fields left unset stay 0, null or false. The constructor copies the values, but the items
     * list itself is shared with the recombiner.
     */
    public static class RecombineBuilder {
        private List<MusicEditInfo> items;
        private int channels;
        private int bitWidth;
        private int sampleRate;
        private String audioPath;
        private String videoPath;
        private float volume;
        private boolean replaceAudio;
        private boolean keepAudio;

        public static RecombineBuilder create() {
            return new RecombineBuilder();
        }

        public RecombineBuilder setAudioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }

        public RecombineBuilder setBitWidth(int bitWidth) {
            this.bitWidth = bitWidth;
            return this;
        }

        public RecombineBuilder setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        public RecombineBuilder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public RecombineBuilder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public RecombineBuilder setReplaceAudio(boolean replaceAudio) {
            this.replaceAudio = replaceAudio;
            return this;
        }

        public RecombineBuilder setKeepAudio(boolean keepAudio) {
            this.keepAudio = keepAudio;
            return this;
        }

        public RecombineBuilder setItems(List<MusicEditInfo> items) {
            this.items = items;
            return this;
        }

        public RecombineBuilder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }
    }
}
