/*
 * Wraps the native push API for streaming live from an Android device. It keeps a push
 * configuration, runs a camera preview through a video recorder and microphone capture through an
 * audio recorder, and starts or stops the native stream. setConfig and startPublish copy the
 * configuration down to the native layer, startPreview binds a view and camera, and startPublish
 * starts audio capture after the native stream. Native callbacks come back through this object,
 * which re-posts them to the main thread, feeds the preview view's log overlay and forwards them
 * to the caller's listener. Bit values 1 and 2 of mCustomModeType turn off internal audio capture
 * and preview handling respectively.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.rtmp.audio.TXAudioRecorder;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.video.TXVideoRecorder;

public class TXLivePublisher implements ITXLivePushListener {
    public final static String TAG = "TXLivePublisher";

    /**
     * Copy of the four config fields whose change forces a preview restart; it stays null until
     * the first setConfig, so the first call never restarts anything.
     */
    private ConfigCheck                mConfigCheck;
    private ITXLivePushListener        mListener;
    /**
     * Local half of isPublishing; set at the start of startPublish and cleared on a rejected URL,
     * by stopPublish or by event -1307.
     */
    private boolean                    mIsPublishing;
    private TXAudioRecorder            mAudioRecorder;
    private TXVideoRecorder            mVideoRecorder;
    private Context                    mApplicationContext;
    private Handler                    mNotifyHandler;
    private TXLivePushConfig           mConfig;
    /**
     * Null whenever no preview is bound; setConfig reads it to decide on a restart, and callbacks
     * write log text into it.
     */
    private TXCloudVideoView            mTXCloudVideoView;   //用来保存preview操作的指针
    private VcSystemInfo mVcSystemInfo = new VcSystemInfo();
    
    private class ConfigCheck {
        int     homeOrientation;
        boolean touchFocus;
        int     videoFPS;
        int     videoResolution;
    }
    
    /**
     * Keeps the application context and a Handler on its main looper, so every callback posted
     * later runs on the UI thread.
     */
    public TXLivePublisher(Context context) {
        if (context != null) {
            mApplicationContext = context.getApplicationContext();
            mNotifyHandler      = new Handler(mApplicationContext.getMainLooper());
        }
        mListener       = null;
        mIsPublishing   = false;
        
        TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * 注意，homeOrientation、touchFocus、videoFPS 或者视频分辨率发生变化的时候，
     * 如果正在预览，会停止并重新开始预览才能生效。
     */
    public void setConfig(TXLivePushConfig config) {
        // Restarts only when both an earlier config and a preview exist and one of the four
        // tracked fields differs. The restart runs after mConfig is replaced.
        mConfig = config;
        if (mConfigCheck != null && mTXCloudVideoView != null) { //当上一次config的某些设置和现在设置的不一样时候，重启preview
        	if (mConfigCheck.homeOrientation != config.mHomeOrientation
        			|| mConfigCheck.videoResolution != config.mVideoResolution
					|| mConfigCheck.touchFocus != config.mTouchFocus
					|| mConfigCheck.videoFPS != config.mVideoFPS) {
				// The view must be saved first because stopPreview sets mTXCloudVideoView to null.
				TXCloudVideoView previewView = mTXCloudVideoView;
				stopPreview();
				startPreview(previewView);
			}
		}
        TXRtmpApi.setPublishConfig(mConfig); // 设置config
        		
        if (null == mConfigCheck) {
            mConfigCheck = new ConfigCheck();
        }
        mConfigCheck.homeOrientation = mConfig.mHomeOrientation;
        mConfigCheck.touchFocus      = mConfig.mTouchFocus;
        mConfigCheck.videoFPS        = mConfig.mVideoFPS;
        mConfigCheck.videoResolution = mConfig.mVideoResolution;
    }

    public TXLivePushConfig getConfig() {
        return mConfig;
    }
    
    /**
     * The native layer is given this object rather than the caller's listener, so each callback
     * passes through onPushEvent and onNetStatus; passing null unregisters natively too.
     */
    public void setPushListener(ITXLivePushListener listener) {
        mListener = listener;
        if ( mListener != null ) {
            TXRtmpApi.setPushListener(this);
        } else {
            TXRtmpApi.setPushListener(null);
        }
    }
    
    /**
     * startPublish 用于开始推流
     */
    public int startPublish(String rtmpUrl) {
        mIsPublishing = true;
        int rtmpRet = -1;
        // Null, empty or whitespace-only URLs return -1 before anything reaches the native layer.
        if (TextUtils.isEmpty(rtmpUrl) || TextUtils.isEmpty(rtmpUrl.trim())) {
            mIsPublishing = false;
            return rtmpRet;
        }

        if (mConfig == null) {
            mConfig = new TXLivePushConfig();
        }
        
        // A whitespace-only URL was already rejected by the empty check above.
        rtmpUrl = rtmpUrl.trim();
        // Config, temp path and device info are pushed before the native stream starts, so it runs
        // with the current settings.
        TXRtmpApi.setPublishConfig(mConfig);
        TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        TXRtmpApi.setDeviceInfo(mApplicationContext);

        TXLog.d( TAG, "===========================================================================================================================================================");
        TXLog.d( TAG, "===========================================================================================================================================================");
        TXLog.d( TAG, "=====  StartPublish url = " + rtmpUrl + "    ======");
        TXLog.d( TAG, "===========================================================================================================================================================");
        TXLog.d( TAG, "===========================================================================================================================================================");
        
        TXRtmpApi.startPublishRtmp(rtmpUrl);

        // Bit value 1 leaves the microphone unused. The recorder is created only once, so its
        // parameters come from the config in force at the first publish.
        if ( ((mConfig.mCustomModeType & 1) == 1) ) {
            // 自定义音频采集，不启动内部录音
        } else {
            if (mAudioRecorder == null) {
                mAudioRecorder = new TXAudioRecorder(); //创建AudioRecorder对象
                mAudioRecorder.setAudioParam(mConfig.mAudioSample, 1, 16);
            }
            
            // When a video recorder exists, the start is handed to its postDelayed with zero delay
            // instead of being run here.
            if ( mVideoRecorder != null ) {
                mVideoRecorder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAudioRecorder.start();
                    }
                }, 0);
            } else {
                mAudioRecorder.start();
            }
        }

        // Returns 0 once the URL check passes, whatever the native start did.
        return 0;
    }

    public int stopPublish() {
        // 先停止推流
        TXRtmpApi.stopPublishRtmp();
        
        // Without a config, startPublish never ran, so there is no internal recorder to stop.
        if ( mConfig != null ) {
            if ( ( (mConfig.mCustomModeType & 1) == 1) ) {
                // 自定义音频采集，无内部录音需要停止
            } else {
                // 通过视频录制器投递停止音频录制的任务
                if (mVideoRecorder != null) {
                    mVideoRecorder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAudioRecorder != null) {
                                mAudioRecorder.stop();
                            }
                        }
                    }, 0);
                } else if (mAudioRecorder != null) {
                    mAudioRecorder.stop();
                }
            }
        }

        mIsPublishing = false;

        if (mTXCloudVideoView != null) {
			mTXCloudVideoView.clearLog();
		}
        return 0;
    }
    
    public boolean isPublishing() {
        // True only if both the local flag and the native layer report an active stream.
        return mIsPublishing && TXRtmpApi.isPublishing();
    }
    
    public void startPreview(TXCloudVideoView glRootView) {
        // Defaults replace a missing config, so mConfig is non-null from here on.
        if (mConfig == null) {
            mConfig = new TXLivePushConfig();
        }

        // With bit value 2 set, preview is skipped entirely and mTXCloudVideoView keeps its
        // previous value.
        if (mConfig != null && ((mConfig.mCustomModeType & 2) == 2)) {
            return;
        }

        TXRtmpApi.clearGLBuffer();

        if (glRootView != null) {
        	glRootView.setGlRender("888888888_1");
		}
        mTXCloudVideoView = glRootView;

        // The recorder is created once and reused across preview restarts.
        if (mVideoRecorder == null) {
            mVideoRecorder = new TXVideoRecorder(mApplicationContext);
        }

        if (mConfig != null && glRootView != null) {
			// Maps the home orientation to a view rotation: 0 gives (360-90)%360=270, 1 gives 0, 2
			// gives (360+90)%360=90, and 3 gives 540%360=180.
			int renderRotation = (360 - (90 - mConfig.mHomeOrientation * 90)) % 360;
			glRootView.setRenderRotation(renderRotation);
        	// A null view still clears mTXCloudVideoView and creates the recorder, but starts no
        	// camera.
        	mVideoRecorder.startPreview(glRootView,
										mConfig.mVideoResolution,
										mConfig.mVideoBitrate,
										mConfig.mTouchFocus,
										mConfig.mVideoFPS,
										mConfig.mFrontCamera,
										mConfig.mHomeOrientation);
		}
    }
    
    public int stopPreview() {
        // Mirrors startPreview: under bit value 2 nothing was started, so nothing is stopped.
        if (mConfig != null && ((mConfig.mCustomModeType & 2) == 2)) {
            return 0;
        }

        if ( mVideoRecorder != null ) {
            mVideoRecorder.stop();
        }
        mTXCloudVideoView = null;
        return 0;
    }

    /**
     * switchCamera 用于实现摄像头的切换
     */
    public void switchCamera() {
        if ( mVideoRecorder != null ) {
            mVideoRecorder.switchCamera();
        }
        if ( mConfig != null) {
            // The flag is flipped even without a recorder, so the next preview opens the other
            // camera.
            mConfig.setFrontCamera(!mConfig.mFrontCamera);
        }
    }

    /**
     * turnOnFlashLight 打开/关闭闪光灯（手电筒模式）
     */
    public boolean turnOnFlashLight(boolean torch) {
        // Returns false when no preview has ever created a video recorder.
        if ( mVideoRecorder != null ) {
            return mVideoRecorder.turnOnFlashLight(torch);
        }
        return false;  
    }
    
    public void setMute(boolean bMute) {
    	// Has no effect until startPublish has created the internal audio recorder.
    	if (null != mAudioRecorder) {
    		mAudioRecorder.setMute(bMute);
    	}   
    }

    public void setBeautyFilter(int beautyStyle, int beautyLevel) {
        // The config keeps the values so they persist in the object, and the native call applies
        // them right away.
        if ( mConfig != null ) {
            mConfig.setBeautyFilter(beautyStyle, beautyLevel);
        }   
        TXRtmpApi.setBeautyFilter(beautyStyle, beautyLevel);
    }
    
    @Override
    public void onPushEvent(final int event, final Bundle param) {
        // The whole callback, including the -1307 check, runs only while a listener is set.
        mNotifyHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {

					if (event == -1307) {
						// failure
						mIsPublishing = false;
					}

					if (mTXCloudVideoView != null) {
						mTXCloudVideoView.setLogText(null, param, event);
					}
	                mListener.onPushEvent(event, param);
	            }
            }
        });
    }

    @Override
    public void onNetStatus(final Bundle status) {
        mNotifyHandler.post(new Runnable() {
            @Override
            public void run() {
	            if (mListener != null) {
					// Adds the process CPU rate to the same bundle before the view and listener
					// see it.
					status.putString("CPU_USAGE", mVcSystemInfo.getProcessCPURate()); //填充当前进程CPU使用率

					if (mTXCloudVideoView != null) {
						mTXCloudVideoView.setLogText(status, null, 0);
					}
                    mListener.onNetStatus(status);
                }
            }
        });
    }

	public int sendCustomYUVData(byte[] buffer) {
		int YUVFrameWidth;
		int YUVFrameHeight;
		// Codes 0 to 2 are portrait sizes and 3 to 5 their landscape swaps; any other code returns
		// -1 before the buffer is checked.
		switch (mConfig.mVideoResolution) {
			case 0:
				YUVFrameWidth = 360;
				YUVFrameHeight = 640;
				break;
			case 1:
				YUVFrameWidth = 540;
				YUVFrameHeight = 960;
				break;
			case 2:
				YUVFrameWidth = 720;
				YUVFrameHeight = 1280;
				break;
			case 3:
				YUVFrameWidth = 640;
				YUVFrameHeight = 360;
				break;
			case 4:
				YUVFrameWidth = 960;
				YUVFrameHeight = 540;
				break;
			case 5:
				YUVFrameWidth = 1280;
				YUVFrameHeight = 720;
				break;
			default:
				TXLog.e(TAG, "sendCustomYUVData: invalid video_resolution");
				return -1;
		}

		// A frame needs one and a half bytes per pixel; code 0 needs 360*640*3/2 = 345600 bytes,
		// and shorter buffers return -2.
		if (buffer.length < YUVFrameWidth * YUVFrameHeight * 3 / 2) {
			TXLog.e(TAG, "sendCustomYUVData: invalid yuvBuffer");
			return -2;
		}
		return TXRtmpApi.sendVideoWithYUV(buffer, YUVFrameWidth, YUVFrameHeight, true);
	}

	public void sendCustomPCMData(byte[] pcmData) {
		// The PCM buffer goes to the native layer as it is, with no size or config check.
		TXRtmpApi.sendAudioWithPCM(pcmData, true);
	}
}
