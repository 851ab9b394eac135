/*
 * Opens a door in two asynchronous cloud-talk steps: it fetches the gate devices for the current
 * user and house, then, only if that succeeds, opens the door for the user. Tapping the passport
 * image disables it, shows the opening text and starts a pulsing ring animation. A success or an
 * error updates the text and icon and stops the animation; only an error makes the image tappable
 * again. Results from the callbacks are applied to views through MainThread.run.
 */
package com.android.silin.activitys;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.silin.Constant;
import com.android.silin.MainThread;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.callback.IOpenDoorCallback;
import com.welvetec.xqx.provider.QDCloudTalkManager;
import com.welvetec.xqx.provider.bean.QDTalkResult;
import com.welvetec.xqx.provider.callback.IGetGateDevicesCallback;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 护照界面
 */
@NBSInstrumented
public class PassportActivity extends BaseActivity {

    private final String TAG = "PassportActivity";
    /**
     * Only DOOR_OPENED and DOOR_OPEN_ERROR stop the ring animation in updateDoorState;
     * DOOR_OPENING leaves it running.
     */
    private final int DOOR_OPENED = 1;
    private final int DOOR_OPENING = 0;
    private final int DOOR_OPEN_ERROR = 2;

    @ViewInject(R.id.tv_main_title)
    private TextView titleView;
    @ViewInject(R.id.tv_main_back)
    private TextView backView;
    @ViewInject(R.id.tv_open_door)
    private TextView doorStatusView;
    @ViewInject(R.id.img_passport)
    private ImageView passportStateImg;
    @ViewInject(R.id.img_circle)
    private ImageView circleImg;

    @Override
    public int initLayoutView() {
        return R.layout.layout_passport;
    }

    @Override
    public void initViewListener() {
        backView.setOnClickListener(this);
        passportStateImg.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText(getString(R.string.passport));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.img_passport:
                // Disabled so that a second tap cannot start a parallel request; only handleError
                // re-enables it, so after a success the image stays untappable.
                v.setClickable(false);
                // Passing -1 keeps the current image, because updateDoorState applies only
                // positive resource ids.
                updateDoorState(DOOR_OPENING,getString(R.string.door_opening),-1);
                startAnim();
                getGateList();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void updateDoorState(final int doorStatus,final String state,final  int statusResId){
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                doorStatusView.setText(state);
                if(statusResId > 0){
                    passportStateImg.setImageResource(statusResId);
                }
                if(doorStatus == DOOR_OPENED || doorStatus == DOOR_OPEN_ERROR){
                    stopAnim();
                }
            }
        });
    }

    private void stopAnim(){
        if(null != circleImg) {
            circleImg.clearAnimation();
        }
    }
    private void startAnim() {
        AnimationSet as = new AnimationSet(true);
        final int duration = 2000;
        // The ring scales from 1 to 3.8 times its size around its centre while fading from opaque
        // to clear; both animations repeat endlessly, and the set's 2000 ms duration is pushed
        // down to its children.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 3.80f, 1.0f, 3.80f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(-1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        scaleAnimation.setDuration(duration-1);
        alphaAnimation.setRepeatCount(-1);
        as.setDuration(duration);
        as.addAnimation(scaleAnimation);
        as.addAnimation(alphaAnimation);
        as.setInterpolator(new LinearInterpolator(this, null));
        circleImg.startAnimation(as);
    }

    public void getGateList() {
        // With no house guid the room list stays empty but is still passed to getGateDeviceList.
        final List<String> roomIdList = new ArrayList<>();
        String houseGuId = Constant.getHouseGuid();
        if(!TextUtils.isEmpty(houseGuId)){
            roomIdList.add(houseGuId);
        }
        final String userGuId = Constant.getUser_guid();
        Log.d(TAG, "getGateList--houseGuId:" + userGuId + "--roomIdList:" + roomIdList);
        QDCloudTalkManager.getInstance().getGateDeviceList(userGuId,roomIdList,new IGetGateDevicesCallback() {
            @Override
            public void onGetDevicesResult(QDTalkResult qdTalkResult) {
                Log.d(TAG,"getGateList...");
                // A null result is treated as a failure with no toast.
                if (qdTalkResult == null) {
                    handleError(null);
                } else {
                    Log.d(TAG,"getGateList...onResult:" + qdTalkResult.getUserTips());
                    if (qdTalkResult.isSuccess()) {
                        // The door is opened only after the gate device list has loaded
                        // successfully.
                        doOpenDoor(userGuId);
                    } else {
                        handleError(qdTalkResult.getErrMsg());
                    }
                }
            }
        });
    }

    private void handleError( final String errorMsg){
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                // An empty or null message skips the toast; the state still resets to the tap
                // prompt with the closed icon, and the animation stops.
                if(!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg);
                }
                updateDoorState(DOOR_OPEN_ERROR,getString(R.string.click_to_open_door),R.drawable.bluetooth_close);
                passportStateImg.setClickable(true);
            }
        });
    }

    public void doOpenDoor(final String userGuid) {
        // The string passed as the callback's first argument is not used.
        QDCloudTalkManager.getInstance().openDoor(userGuid,new IOpenDoorCallback() {
            @Override
            public void onOpenDoorResult(String s, QDAccessResult qdAccessResult) {
                Log.d(TAG,"doOpenDoor...userGuid:" + userGuid);
                if (qdAccessResult == null) {
                    handleError(null);
                } else {
                    Log.d(TAG,"doOpenDoor...onResult:" + qdAccessResult.getUserTips() + ",userGuid:" + userGuid);
                    if (qdAccessResult.isSuccess()) {
                        // Success sets the opened text and open icon and stops the animation; the
                        // image stays disabled.
                        updateDoorState(DOOR_OPENED, getString(R.string.door_opened), R.drawable.bluetooth_open);
                    } else {
                        handleError(qdAccessResult.getErrMsg());
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ring animation when the screen is destroyed; stopAnim checks for a null image
        // first.
        stopAnim();
    }

}
