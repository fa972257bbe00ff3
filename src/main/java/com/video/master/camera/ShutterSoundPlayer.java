/*
 * Plays the system camera-shutter and video-record sounds through a SoundPool and can switch the
 * ringer to silent and back. The constructor builds the pool and loads the two system media files
 * when they are readable. Each play method sounds only in normal ringer mode and only if its file
 * loaded. enterSilentMode saves the prior ringer mode so that restoreRingerMode can put it back
 * once. After release, the pool is null and both play methods do nothing.
 */
package com.video.master.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.File;

public class ShutterSoundPlayer {
    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * Sample ids from SoundPool.load; 0 means not loaded, and both play methods require a positive
     * id.
     */
    private int shutterId = 0;
    private int recordId = 0;
    /**
     * -1 means no ringer mode is saved for restoring.
     */
    private int savedRingerMode;
    /**
     * The legacy stream type the pool plays on, used both for the audio attributes and for the
     * pre-21 constructor.
     */
    private int streamType = AudioManager.STREAM_SYSTEM;

    @SuppressLint("NewApi")
    public ShutterSoundPlayer(Context context){
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.savedRingerMode = -1;
        initSounds();
    }

    private void initSounds(){
        if(this.soundPool == null) {
            // API 21 and up get AudioAttributes built from the same legacy stream type; older
            // versions use the constructor. Both allow 5 simultaneous streams.
            if(Build.VERSION.SDK_INT >= 21) {
                soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(this.streamType).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
            } else {
                this.soundPool = new SoundPool(5, this.streamType, 0);
            }
            File shutterFile = new File("/system/media/audio/ui/camera_click.ogg");
            // A missing or unreadable file leaves its id at 0, so that sound is quietly skipped.
            if(shutterFile.canRead()){
                this.shutterId = this.soundPool.load(shutterFile.getAbsolutePath(), 1);
            }

            File recordFile = new File("/system/media/audio/ui/VideoRecord.ogg");
            if(recordFile.canRead()){
                this.recordId = this.soundPool.load(recordFile.getAbsolutePath(), 1);
            }

        }
    }

    public synchronized boolean isSilentMode(){
        int ringerMode = audioManager.getRingerMode();
        return ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    public synchronized void enterSilentMode(){
        int ringerMode = audioManager.getRingerMode();
        // If the phone is already silent or vibrating, nothing is saved, so a later
        // restoreRingerMode leaves the mode alone.
        if(ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) return;

        savedRingerMode = ringerMode;
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public synchronized void playVideoRecordSound(boolean sleep) {
        if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (this.soundPool != null) {
                if (this.recordId > 0) {
                    this.soundPool.play(this.recordId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
            // The 300 ms sleep blocks the caller while holding this object's lock, and happens
            // only in normal ringer mode.
            if (sleep) {
                try {
                    Thread.sleep(300);
                } catch (Throwable th) {

                }
            }
        }
    }
    public synchronized void playShutterSound(){
        if(this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
            if(this.soundPool != null) {
                if(this.shutterId > 0) {
                    this.soundPool.play(this.shutterId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        }
    }

    public synchronized void release(){
        if(this.soundPool != null){
            this.soundPool.release();
            this.soundPool = null;
        }
    }

    public synchronized void restoreRingerMode(){
        // Restores at most once per saved mode, then clears it.
        if(savedRingerMode != -1){
            audioManager.setRingerMode(savedRingerMode);
            savedRingerMode = -1;
        }
    }
}
