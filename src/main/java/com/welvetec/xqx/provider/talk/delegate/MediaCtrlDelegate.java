/*
 * Drives call media through one shared instance that holds the audio service, a call controller
 * and the tracked render views. init must run before the audio and call methods, since they use
 * the service and controller it sets up. Audio output and input are started and stopped on the
 * background executor, while audio mode, speakerphone and focus are set on the calling thread.
 * release stops audio, stops and forgets every render view and releases the controller, after
 * which init builds them again.
 */
package com.welvetec.xqx.provider.talk.delegate;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.justalk.cloud.lemon.MtcMdm;
import com.justalk.cloud.lemon.MtcProfDb;
import com.justalk.cloud.zmf.ZmfAudio;
import com.justalk.cloud.zmf.ZmfVideo;
import com.welvetec.xqx.provider.talk.justalk.juscall.JusCallController;
import com.welvetec.xqx.sdk.common.executor.BackgroundExecutor;
import com.welvetec.xqx.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MediaCtrlDelegate {

    private Context context;
    private AudioManager audioManager;
    private JusCallController callController;

    private MediaCtrlDelegate() {
    }

    public static MediaCtrlDelegate getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void init(Context context) {
        this.context = context;
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (callController == null) {
            callController = new JusCallController(context);
        }
    }

    public synchronized void release() {
        // Posts the audio stop to the background executor, so the stop may run after this method
        // returns; the stop branch uses no audioManager, so clearing the field below is harmless
        // to it.
        setAudioEnabled(false);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            // Cleared here rather than by the audio stop, so an init right after this keeps the
            // service it fetches again.
            audioManager = null;
        }
        removeAllVideoViews();
        releaseCallController();
    }

    ////////////////////////////////////////////音频控制////////////////////////////////////////////

    public void startAudioSession(boolean speaker_on) {
        // The mode comes from the media engine. It and the speakerphone are applied now, while the
        // audio start is queued and focus is requested right away, so focus can be held before the
        // engine has started.
        int mode = MtcMdm.Mtc_MdmGetAndroidAudioMode();
        LogUtils.debugWithTag("MediaCtrlDelegate", "setMtcAudioMode...mode:%d,speaker_on:%b",
                mode, speaker_on);
        setAudioMode(mode);
        setSpeakerphone(speaker_on);
        setAudioEnabled(true);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void setSpeakerphone(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public void setAudioEnabled(final boolean enabled) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    // Asks for the maximum music volume, but applyVolume sets it only when the
                    // output device plays on the music stream.
                    applyVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

                    // 启动失败时恢复普通模式后重试一次
                    boolean done = true;
                    // Runs at most two passes. If output or input fails on the first pass, both
                    // are stopped, the mode falls back to normal and the loop repeats. On the
                    // second pass done is already false, so the task returns whatever the result.
                    // Example: outputStart returns nonzero, so inputStart is skipped; cleanup
                    // runs, and the retry then ends the task.
                    do {
                        int result = ZmfAudio.outputStart(
                                MtcMdm.Mtc_MdmGetAndroidAudioOutputDevice(), 0, 0);
                        if (result == 0) {
                            // Input starts only once output has started; the OS echo-cancel and
                            // gain-control settings are passed as 1 or 0.
                            result = ZmfAudio.inputStart(
                                    MtcMdm.Mtc_MdmGetAndroidAudioInputDevice(),
                                    0, 0, MtcMdm.Mtc_MdmGetOsAec() ? 1 : 0, MtcMdm.Mtc_MdmGetOsAgc() ? 1 : 0);
                        }

                        if (!done) {
                            return;
                        }

                        if (result != 0) {
                            ZmfAudio.inputStopAll();
                            ZmfAudio.outputStopAll();

                            setAudioMode(AudioManager.MODE_NORMAL);
                            done = false;
                        }
                    } while (!done);
                } else {
                    ZmfAudio.inputStopAll();
                    ZmfAudio.outputStopAll();
                }
            }
        });
    }

    private void setAudioMode(int mode) {
        if (mode != audioManager.getMode()) {
            audioManager.setMode(mode);
        }
    }

    private void applyVolume(int volume) {
        int streamType = ZmfAudio.outputGetStreamType(MtcMdm.Mtc_MdmGetAndroidAudioOutputDevice());
        if (streamType == AudioManager.STREAM_MUSIC) {
            audioManager.setStreamVolume(streamType, volume, 0);
        }
    }

    ////////////////////////////////////////////视频显示////////////////////////////////////////////

    Map<String, SurfaceView> surfaceViews = new HashMap<>();

    /**
     * The returned random id is the only handle to this view. It stays tracked until
     * removeVideoView or release takes it.
     */
    public String addVideoView(Context context, ViewGroup viewGroup) {
        SurfaceView svRecv = ZmfVideo.renderNew(context);
        svRecv.setSoundEffectsEnabled(false);
        svRecv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewGroup.addView(svRecv);

        ZmfVideo.renderStart(svRecv);
        String id = UUID.randomUUID().toString();
        surfaceViews.put(id, svRecv);
        return id;
    }

    public void startVideoRender(String id, String sessId) {
        // The view stays in the map, so removeVideoView or release stops it. An unknown id does
        // nothing.
        SurfaceView svRecv = surfaceViews.get(id);
        if (svRecv != null) {
            ZmfVideo.renderAdd(svRecv, sessId, 0, 0);

            ZmfVideo.renderRotate(svRecv, 0);
        }
    }

    public void removeVideoView(String id) {
        // Removing from the map first means a second call with the same id finds nothing and does
        // nothing.
        SurfaceView surfaceView = surfaceViews.remove(id);
        if (surfaceView != null) {
            ZmfVideo.renderRemoveAll(surfaceView);
            ZmfVideo.renderStop(surfaceView);
        }
    }

    private void removeAllVideoViews() {
        if (surfaceViews.size() > 0) {
            Set<String> keys = surfaceViews.keySet();
            // Stops every tracked view and then empties the map in one step, so no key is removed
            // while the key set is being iterated.
            for (String key : keys) {
                SurfaceView surfaceView = surfaceViews.get(key);
                if (surfaceView != null) {
                    ZmfVideo.renderRemoveAll(surfaceView);
                    ZmfVideo.renderStop(surfaceView);
                }
            }
            surfaceViews.clear();
        }
    }

    ////////////////////////////////////////////呼叫控制////////////////////////////////////////////

    private boolean isVibrateDisabled() {
        // True when the ringing-vibrate extension parameter is empty or absent; startCallAudio
        // hands this to the call controller.
        return TextUtils.isEmpty(MtcProfDb.Mtc_ProfDbGetExtParm("vibrate_when_ringing"));
    }

    public void startCallAudio() {
        // This call, startCall and stopCall all need init first, because release sets
        // callController to null until the next init.
        callController.start(isVibrateDisabled());
    }

    public void startCall() {
        callController.start();
    }

    public void stopCall() {
        callController.stop();
    }

    private void releaseCallController() {
        // The null check lets release run twice, or before init, without touching a controller
        // that is gone.
        if (callController != null) {
            callController.release();
            callController = null;
        }
    }

    private static final class InstanceHolder {
        private static final MediaCtrlDelegate instance = new MediaCtrlDelegate();
    }

}
