/*
 * Runs a full-screen motion liveness check: camera frames land in a shared buffer, one background
 * thread feeds copies to MotionLivenessApi, and a listener object turns each detection result into
 * UI steps, voice prompts and a final callback. The listener field holds the phase. A
 * face-tracking phase waits until the face is in place at a normal distance. A motion phase then
 * asks for each action in actionTypes in turn. Passing the last action gathers the API's images
 * into a faceInfo array sent to the FaceCallback with RESULT_SUCCESS, while cancel, camera errors
 * and licence failures report other codes with null data; losing focus, losing the face or
 * choosing restart sends everything back to tracking.
 */
package com.brivono.facelib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sensetime.library.finance.common.camera.CameraError;
import com.sensetime.library.finance.common.camera.CameraPreviewView;
import com.sensetime.library.finance.common.camera.CameraUtil;
import com.sensetime.library.finance.common.camera.OnCameraListener;
import com.sensetime.library.finance.common.type.PixelFormat;
import com.sensetime.library.finance.common.type.Size;
import com.sensetime.library.finance.common.util.FileUtil;
import com.sensetime.library.finance.liveness.DetectInfo;
import com.sensetime.library.finance.liveness.LivenessCode;
import com.sensetime.library.finance.liveness.MotionLivenessApi;
import com.sensetime.library.finance.liveness.type.BoundInfo;
import com.brivono.facelib.impl.FacelibImpl;
import com.brivono.facelib.impl.FacelibInterface;
import com.brivono.facelib.impl.FacelibInterface.FaceCallback;
import com.brivono.facelib.impl.FacelibInterface.faceInfo;
import com.brivono.facelib.util.DrawableButton;
import com.brivono.facelib.util.FaceUtil;
import com.brivono.livenesslibrary.util.ActionUtil;
import com.brivono.livenesslibrary.util.CameraSize;
import com.brivono.livenesslibrary.ui.FixedAspectRatioFrameLayout;
import com.brivono.livenesslibrary.view.CircleTimeView;
import com.brivono.livenesslibrary.view.CountdownController;
import com.brivono.livenesslibrary.view.FixedSpeedScroller;
import com.brivono.livenesslibrary.view.MotionPagerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.brivono.facelib.util.ResourceLoader.instance;
import static com.brivono.facelib.util.ResourceLoader.stringRes;

/**
 * 活体检测
 */
public class LivenessDialog extends BaseDialog {

    /**
     * 活体检测取消
     */
    public static final int RESULT_CANCELLED = -1;
    /**
     * 活体检测成功
     */
    public static final int RESULT_SUCCESS = 0;
    /**
     * 授权文件校验失败
     */
    public static final int RESULT_AUTH_FAILED = 2;
    /**
     * 照片不存在
     */
    public static final int RESULT_NO_IMAGE = 3;

    /**
     * 成功结果照片存放路径
     */
    public static final String RESULT_PATH_KEY = "com.brivono.liveness.resultPath";
    public static final String INFO_KEY = "com.brivono.liveness.info";
    public static final String SOUND_NOTICE_KEY = "soundNotice";

    /**
     * Action names parsed from order by ActionUtil.toActionNames. The field is static, so a later
     * dialog's addMessageView replaces it for every instance. Its length sets how many progress
     * dots are drawn, and playStepNotice compares entry step-1 with localized action names to pick
     * a voice clip.
     */
    private static String[] actions = null;
    public static final String TAG = "LivenessControl";

    /**
     * Null marker passed to startActionTimer by resetDetection. The check there is a reference
     * comparison, so any non-null array, such as BLINK_IMAGES, counts as an action animation.
     */
    private static final String[] NO_ANIMATION = null;

    /**
     * Value handed to livenessApi.prepare by each detect thread. setDifficulty writes it as 0,
     * 256, 512 or 768, and it is shared by all instances.
     */
    private static int difficulty = 0;

    /**
     * Cleared by the voice button. While false, playStepNotice skips every clip but still updates
     * lastNoticeStep.
     */
    private boolean soundEnabled = true;

    /**
     * The timeout AlertDialog built in showResultDialog. isDialogShowing reads it to hold back
     * sounds and the countdown while it is up.
     */
    private AlertDialog dialog;

    /**
     * Drives timeView. It is paused on every detection status, started again by startActionTimer,
     * and paused and set to null in onDismiss.
     */
    private CountdownController countdown;
    private MediaPlayer mediaPlayer = null;
    /**
     * 1-based number of the action being prompted, or 0 after a face-position status.
     * resumeLiveness and the voice button replay the prompt for this step.
     */
    private int currentStep = 0;

    /**
     * Offsets from START_STEP mark the non-action prompts in playStepNotice: START_STEP - 1 (-1)
     * plays the out-of-box clip and START_STEP - 2 (-2) the too-far clip.
     */
    private static final int START_STEP = 0;
    /**
     * Gate checked inside onDetectStatus's UI runnable; while it is false, status updates are
     * dropped. onCreate sets it to true.
     */
    private boolean isRunning;

    private ImageButton voiceButton;
    private LinearLayout noticeLayout;
    private LinearLayout actionLayout;
    private ImageButton backButton;
    private RelativeLayout trackLayout;
    private LinearLayout indicatorLayout;
    private TextView trackTipText;
    private CircleTimeView timeView;

    /**
     * Single-thread executor that runs the detect loop. It is replaced on each startDetectThread
     * and set to null by stopDetectThread.
     */
    private ExecutorService executor = null;

    /**
     * Volatile because the main thread sets it to end the detect loop running on the executor
     * thread. True means no loop should keep detecting.
     */
    private volatile boolean detectStopped = true;
    /**
     * Set by the camera callback after it fills frameBuffer, and cleared by the detect loop after
     * each detect call. A frame that lands while detect is still running is marked and then
     * cleared, so the loop waits for the frame after it.
     */
    private volatile boolean frameReady = false;

    /**
     * Current phase handler. It is a FaceStateListener while the face is being positioned, swapped
     * for a MotionStepListener by onFaceStable, and replaced by a new FaceStateListener on
     * restart. The detect thread reads it for every frame.
     */
    private DetectListener listener = new FaceStateListener();
    /**
     * Uptime in ms when a face was first seen in place at a normal distance; -1 means no such
     * frame is pending.
     */
    private long faceStableTime = -1;

    /**
     * Index of the first action; onFaceStable starts the motion phase here.
     */
    private static final int DEFAULT_MOTION = 0;
    private CameraPreviewView previewView;
    /**
     * Holds the latest camera frame. 460800 bytes is 640 × 480 × 3 / 2, the NV21 size of the
     * 640x480 frame that the detect loop passes to the API.
     */
    private final byte[] frameBuffer = new byte[460800];
    /**
     * Output buffer for the NV21 rotations in encodeFrame, reallocated there to the incoming frame
     * length.
     */
    private byte[] rotatedFrame = new byte[460800];
    /**
     * The detect thread's own copy of frameBuffer, allocated on first use. The camera callback can
     * refill frameBuffer while detect reads this copy.
     */
    private byte[] detectFrame = null;
    /**
     * Position in actionTypes of the action currently being asked for.
     */
    private int motionIndex = 0;
    /**
     * True from startMotionAt until MotionStepListener.startMotion gets setMotion to succeed. Each
     * loop iteration retries while it is set.
     */
    private boolean motionPending = false;
    private MotionLivenessApi livenessApi;
    /**
     * Set by resetState so that the next resumeLiveness restarts detection from the tracking
     * phase, provided the camera has already delivered a frame.
     */
    private boolean restartNeeded = false;
    private boolean resultSent = false;
    /**
     * True until the first camera callback arrives; resumeLiveness restarts only after that.
     */
    private boolean noCameraData = true;
    /**
     * While this is true and useLastFrame is set, the camera callback passes frames to
     * encodeFrame. startMotionAt(0) sets it; collectResult and restartLiveness clear it.
     */
    private boolean collectingFrames = false;
    private CameraUtil cameraUtil=CameraUtil.INSTANCE;

    /**
     * Outlined dot images, one per action up to ten. Every full dot rebuild draws from this array.
     */
    private static final String[] DOT_IMAGES = {
            "linkface_pic_one.png",
            "linkface_pic_two.png",
            "linkface_pic_three.png",
            "linkface_pic_four.png",
            "linkface_pic_five.png",
            "linkface_pic_six.png",
            "linkface_pic_seven.png",
            "linkface_pic_eight.png",
            "linkface_pic_nine.png",
            "linkface_pic_ten.png",
    };

    /**
     * Image names that showStep uses when it swaps a dot. Entries are overwritten with the solid
     * names from solidDotImages as steps are shown, and because the array is static the change
     * outlasts this dialog.
     */
    private static final String[] dotImageNames = {
            "linkface_pic_one.png", "linkface_pic_two.png", "linkface_pic_three.png",
            "linkface_pic_four.png", "linkface_pic_five.png", "linkface_pic_six.png",
            "linkface_pic_seven.png", "linkface_pic_eightv.png", "linkface_pic_nine.png",
            "linkface_pic_ten.png",
    };

    /**
     * Filled dot images; index i marks action i+1 as reached.
     */
    private static final String[] solidDotImages = {
            "linkface_pic_onesolid.png", "linkface_pic_twosolid.png", "linkface_pic_threesolid.png",
            "linkface_pic_foursolid.png", "linkface_pic_fivesolid.png", "linkface_pic_sixsolid.png",
            "linkface_pic_sevensolid.png", "linkface_pic_eightsolid.png", "linkface_pic_ninesolid.png",
            "linkface_pic_tensolid.png",
    };
    private String order;
    /**
     * Action codes parsed from order. Going by the branches in onDetectStatus, 0 is blink, 1
     * mouth, 2 yaw and 3 nod. Index i is the action asked for at step i+1.
     */
    private int[] actionTypes = null;
    /**
     * Receives the final result code, with the image array on success only. finish calls it just
     * before dismissing.
     */
    private FaceCallback<faceInfo[]> callback;
    private static final int DOT_SIZE_DP = 15;
    /**
     * Per-action animation frame arrays. showStep passes them to startActionTimer, which only
     * checks that they differ from NO_ANIMATION.
     */
    private static final String[] BLINK_IMAGES = new String[]{
            "linkface_blink1.png", "linkface_blink2.png",
    };
    private static final String[] MOUTH_IMAGES = new String[]{
            "linkface_mouth1.png", "linkface_mouth2.png",
    };
    private static final String[] NOD_IMAGES = new String[]{
            "linkface_nod1.png", "linkface_nod2.png", "linkface_nod3.png", "linkface_nod4.png", "linkface_nod5.png",
    };
    private static final String[] YAW_IMAGES = new String[]{
            "linkface_yaw1.png", "linkface_yaw2.png", "linkface_yaw3.png", "linkface_yaw4.png", "linkface_yaw5.png",
    };
    AudioManager audioManager = null;
    /**
     * Set while the window lacks focus. The MediaPlayer prepared and completion handlers return
     * without starting playback while it is true.
     */
    protected boolean isPaused = false;
    /**
     * Last step passed to playStepNotice. It lets a repeated position warning (step ≤ 0) play its
     * clip only when the warning changes.
     */
    private int lastNoticeStep;
    private File cacheDir;
    /**
     * Only permanent focus loss is handled, by abandoning focus; other focus changes fall through
     * with no action.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioManager.abandonAudioFocus(focusListener);
                    break;
            }
        }
    };

    /**
     * Loads the liveness API, copies the model and licence from assets into the files directory,
     * and initialises the API with them. On failure, a RESULT_AUTH_FAILED dismissal and a toast
     * are posted to the main thread and closeDialog runs at once. On success, the action order is
     * kept and the view tree is built. The context must be an Activity, because status updates and
     * the result dialog cast it to one.
     */
    public LivenessDialog(Context context, String order, FaceCallback<FacelibInterface.faceInfo[]> faceCallback) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);

        FaceUtil.log(Log.ERROR, TAG, "motionLivenessApi start");
        livenessApi = MotionLivenessApi.getInstance();
        FaceUtil.log(Log.ERROR, TAG, "motionLivenessApi end");

        // cacheDir is always null at this point in a new instance, so it is created from
        // filesDirPath. The parent and the directory are then made if missing, so the asset copies
        // below have a target.
        if (cacheDir == null) {
            cacheDir = new File(filesDirPath);
        }
        if (!cacheDir.getParentFile().exists()) {
            cacheDir.getParentFile().mkdirs();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // copyAssetsToFile is called again in resumeLiveness before each later init.
        FileUtil.copyAssetsToFile(this.context, MODEL_FILE_NAME, filesDirPath + MODEL_FILE_NAME);
        FaceUtil.log(Log.ERROR, TAG, "MODEL_FILE:" + MODEL_FILE_NAME + filesDirPath + MODEL_FILE_NAME);

        FileUtil.copyAssetsToFile(this.context, LICENSE_FILE_NAME, filesDirPath + LICENSE_FILE_NAME);
        FaceUtil.log(Log.ERROR, TAG, "LICENSE_FILE:" + LICENSE_FILE_NAME + filesDirPath + LICENSE_FILE_NAME);
        FaceUtil.log(Log.ERROR, TAG, "motionLivenessApi start");
        // init takes the licence path first and the model path second. Any result other than
        // LivenessCode.OK is handled as a licence failure.
        LivenessCode result = MotionLivenessApi.init(this.context, filesDirPath + LICENSE_FILE_NAME, filesDirPath + MODEL_FILE_NAME);
        FaceUtil.log(Log.ERROR, TAG, "result:" + result);
        // Assigned before the result check, so the dismissal posted below can still report
        // RESULT_AUTH_FAILED to the caller.
        callback = faceCallback;

        if (result != LivenessCode.OK) {
            FaceUtil.HandlerHelper.runOnMainThread(this.context, new Runnable() {
                @Override
                public void run() {
                    FaceUtil.log(Log.ERROR, TAG, "LivenessControl liveness");
                    dismissWithResult(RESULT_AUTH_FAILED);
                    Toast.makeText(LivenessDialog.this.context, "授权文件校验失败", Toast.LENGTH_LONG).show();
                }
            });
            FaceUtil.log(Log.ERROR, TAG, "MotionLivenessApi finish start");
            // closeDialog runs straight away on this thread, while the dismissal and toast wait
            // for the main thread.
            closeDialog();
            FaceUtil.log(Log.ERROR, TAG, "MotionLivenessApi finish end");

        } else {

            this.order = order;
            FaceUtil.log(Log.ERROR, TAG, "Order:" + this.order);
            stringRes.setLanguage(0);
            audioManager = (AudioManager) this.context.getSystemService(Activity.AUDIO_SERVICE);
            // Builds the view tree here, so indicatorLayout, pager, countdown and the other views
            // exist before onCreate and the focus callbacks use them.
            buildLayout();
        }

    }

    /**
     * Keeps the screen on while the dialog is up, hides the base dialog's buttons, and redraws one
     * outlined dot per action before letting status updates through isRunning.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setButtonsVisible(false, false);
        if (actions.length > 0) {
            indicatorLayout.removeAllViews();
        }

        // Example: with 3 actions, three outlined dots are added; with 12 actions, only the ten
        // DOT_IMAGES entries are drawn.
        if (actions.length >= 1 && actions.length <= DOT_IMAGES.length) {
            for (int i = 0; i < actions.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        DrawableButton.dpToPx(context, DOT_SIZE_DP),
                        DrawableButton.dpToPx(context, DOT_SIZE_DP))
                );
                imageView.setImageDrawable(instance.loadDrawable(DOT_IMAGES[i]));
                indicatorLayout.addView(imageView);
            }
        } else if (actions.length > DOT_IMAGES.length) {
            for (int i = 0; i < DOT_IMAGES.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        DrawableButton.dpToPx(context, DOT_SIZE_DP),
                        DrawableButton.dpToPx(context, DOT_SIZE_DP))
                );
                imageView.setImageDrawable(instance.loadDrawable(DOT_IMAGES[i]));
                indicatorLayout.addView(imageView);
            }
        }
        isRunning = true;
    }

    /**
     * Each time the window gains focus, the flow is resumed or restarted through resumeLiveness.
     */
    @Override
    protected void onFocusGained() {
        super.onFocusGained();
        FaceUtil.log(Log.ERROR, TAG, "onResume");
        resumeLiveness();
    }

    /**
     * Clears the pause flags and restarts detection if focus was lost after the camera started. It
     * then initialises the API again and, on success, replays the current prompt and starts a new
     * detect thread. A licence failure here ends the dialog with RESULT_AUTH_FAILED, as in the
     * constructor.
     */
    private void resumeLiveness() {
        resultSent = false;
        isPaused = false;
        // Both conditions are needed: restartNeeded comes from resetState, and noCameraData stays
        // true until the first frame. A focus gain before any frame has arrived skips the restart.
        if (restartNeeded && !noCameraData) {
            restartLiveness();
        }

        if (cacheDir == null) {
            cacheDir = new File(filesDirPath);
        }
        if (!cacheDir.getParentFile().exists()) {
            cacheDir.getParentFile().mkdirs();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        FileUtil.copyAssetsToFile(context, MODEL_FILE_NAME, filesDirPath + MODEL_FILE_NAME);
        FileUtil.copyAssetsToFile(context, LICENSE_FILE_NAME, filesDirPath + LICENSE_FILE_NAME);
        // init runs again on every focus gain, not only once in the constructor.
        LivenessCode result = MotionLivenessApi.init(context, filesDirPath + LICENSE_FILE_NAME, filesDirPath + MODEL_FILE_NAME);
        if (result != LivenessCode.OK) {
            FaceUtil.HandlerHelper.runOnMainThread(context, new Runnable() {
                @Override
                public void run() {
                    FaceUtil.log(Log.ERROR, TAG, "onResume liveness");
                    dismissWithResult(RESULT_AUTH_FAILED);
                    Toast.makeText(context, "授权文件校验失败", Toast.LENGTH_LONG).show();
                }
            });
            closeDialog();
        } else {
            FaceUtil.log(Log.ERROR, TAG, "onResume restartPlaySoundNotice start");
            // A currentStep of 0 plays nothing; a positive step replays that action's clip.
            playStepNotice(currentStep);
            FaceUtil.log(Log.ERROR, TAG, "onResume restartPlaySoundNotice end");
            // A new single-thread loop starts here each time. The one started before it is shut
            // down by resetState when focus is lost.
            startDetectThread();
        }
    }

    /**
     * Losing focus stops detection, sound and the countdown through resetState and marks the flow
     * for a restart.
     */
    @Override
    protected void onFocusLost() {
        super.onFocusLost();
        resetState();
    }

    /**
     * Returns the UI to the tracking view and stops everything that is running: audio focus,
     * player, countdown and the detect executor. detectStopped is set before stopDetectThread, so
     * the loop exits at its next check even before the shutdown takes hold.
     */
    private void resetState() {
        actionLayout.setVisibility(View.GONE);
        trackLayout.setVisibility(View.VISIBLE);
        pager.setCurrentItem(-1, false);

        // Read by resumeLiveness, which restarts only when this is set and the camera has produced
        // a frame.
        restartNeeded = true;
        detectStopped = true;
        isPaused = true;
        audioManager.abandonAudioFocus(focusListener);
        releasePlayer();
        countdown.pause();
        countdown.setFinishListener(null);
        stopDetectThread();
    }

    /**
     * When the dialog goes away, releases the liveness API, pauses and drops the countdown, then
     * flushes buffered logs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (livenessApi != null) {
            livenessApi.release();
        }
        if (countdown != null) {
            countdown.pause();
            countdown = null;
        }
        FaceUtil.log(Log.INFO, TAG, "face dismiss");
        FaceUtil.flushLog();
    }

    /**
     * Creates a white root holding a vertical LinearLayout, lets addMessageView fill it with the
     * camera and overlay views, and makes the root the dialog content.
     */
    @Override
    protected void buildLayout() {
        FaceUtil.log(Log.ERROR, TAG, "initComponent start");
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundResource(android.R.color.white);

        WindowManager.LayoutParams rootParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                android.graphics.PixelFormat.TRANSPARENT);
        rootLayout.setLayoutParams(rootParams);

        LinearLayout contentLayout = new LinearLayout(context);
        ViewGroup.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        contentParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(contentParams);

        addMessageView(contentLayout);
        rootLayout.addView(contentLayout);
        setContentView(rootLayout);

        FaceUtil.log(Log.ERROR, TAG, "initComponent end");
    }

    /**
     * Builds the screen in a FrameLayout whose later children draw on top: camera preview, mask
     * image, bottom tip text, then the notice layer. That layer holds the back and voice buttons,
     * the action pager, the countdown circle and the progress dots. This method also fixes the
     * action order and wires the camera callback into frameBuffer.
     */
    @Override
    protected void addMessageView(LinearLayout baseContent) {

        // A positive FacelibImpl.orderCount replaces the order passed to the constructor with a
        // random one of that length.
        if (FacelibImpl.orderCount > 0) {
            order = buildActionSequence(FacelibImpl.orderCount);
        }

        // Both arrays come from the same order string, so actions[i] and actionTypes[i] describe
        // the same step.
        actions = ActionUtil.toActionNames(order);
        actionTypes = ActionUtil.toActionTypes(order);

        FrameLayout mMainLayout = new FrameLayout(context);
        ViewGroup.LayoutParams lp2Match = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        baseContent.addView(mMainLayout, lp2Match);

        FixedAspectRatioFrameLayout frameLayout = new FixedAspectRatioFrameLayout(context);
        mMainLayout.addView(frameLayout, lp2Match);

        previewView = new CameraPreviewView(context);
        frameLayout.addView(previewView, lp2Match);

        // CameraUtil.INSTANCE is shared; this dialog installs its own preview view and frame
        // listener on it.
        cameraUtil.setPreviewView(previewView);
        FaceUtil.log(Log.INFO, TAG, "CameraOrientation" + cameraUtil.getCameraOrientation());
        cameraUtil.setOnCameraListener(new OnCameraListener() {
            @Override
            public void onCameraDataFetched(byte[] bytes) {
                // Set on every callback, even an empty one, so resumeLiveness knows the camera has
                // started.
                noCameraData = false;
                synchronized (frameBuffer) {
                    // Null or empty frames are ignored and leave frameReady unchanged.
                    if (bytes == null || bytes.length < 1) {
                        return;
                    }
                    // Zeroing first means a frame shorter than the buffer leaves no tail from an
                    // older frame. A frame longer than 460800 bytes would make arraycopy throw.
                    Arrays.fill(frameBuffer, (byte) 0);
                    System.arraycopy(bytes, 0, frameBuffer, 0, bytes.length);
                    // The detect loop copies under the same lock, so it never reads a half-written
                    // frame.
                    frameReady = true;
                    // Encodes from the callback's own bytes, not the padded buffer. encodeFrame
                    // keeps only the first frame after collection starts.
                    if (collectingFrames && useLastFrame) {
                        encodeFrame(bytes, bytes.length);
                    }
                }
            }

            // A camera error stops the countdown, the API's detection and the sound, then cancels
            // with RESULT_CANCELLED.
            @Override
            public void onError(CameraError error) {
                countdown.pause();
                livenessApi.stopDetect(false, false);
                releasePlayer();
                dismissWithResult(RESULT_CANCELLED);
            }
        });

        //拍摄二级界面
        LinearLayout maskLayout = new LinearLayout(context);
        maskLayout.setBackgroundColor(Color.parseColor("#00000000"));

        ImageView maskImg = new ImageView(context);
        maskImg.setImageDrawable(instance.loadDrawable("linkface_mask_background.png"));
        maskImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        maskLayout.addView(maskImg, lp2Match);

        mMainLayout.addView(maskLayout, lp2Match);//第二级界面end

        trackLayout = new RelativeLayout(context);

        trackTipText = new TextView(context);
        // Starts with the out-of-bound tip; onDetectStatus changes the text as position feedback
        // arrives.
        trackTipText.setText(getLocalizedText("track_out_bound"));
        trackTipText.setTextSize(30);
        trackTipText.setTextColor(Color.WHITE);
        trackTipText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams trackParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        trackParams.bottomMargin = DrawableButton.dpToPx(context, 40);
        trackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        trackLayout.addView(trackTipText, trackParams);

        mMainLayout.addView(trackLayout, lp2Match);
        //顶部灰色提示栏begin
        noticeLayout = new LinearLayout(context);
        noticeLayout.setOrientation(LinearLayout.VERTICAL);
        noticeLayout.setBackgroundColor(Color.parseColor("#00000000"));

        // Added last, so the buttons and action views draw above the preview and the mask.
        mMainLayout.addView(noticeLayout, lp2Match);
        LinearLayout.LayoutParams lptmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //2.:第一个：提示灰色bar(返回————提示栏-----声音)
        int padding10dip = DrawableButton.dpToPx(context, 10);

        RelativeLayout noticeLinearLayout_1 = new RelativeLayout(context);
        lptmp.topMargin = DrawableButton.dpToPx(context, 15);

        noticeLayout.addView(noticeLinearLayout_1, lptmp);
        backButton = new ImageButton(context);
        backButton.setBackgroundDrawable(instance
                .loadDrawable("linkface_icon_return.png"));
        RelativeLayout.LayoutParams reltmp = new RelativeLayout.LayoutParams(DrawableButton.dpToPx(context, 35), DrawableButton.dpToPx(context, 35));
        reltmp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        reltmp.addRule(RelativeLayout.CENTER_VERTICAL);
        reltmp.leftMargin = DrawableButton.dpToPx(context, 15);
        // Cancels the whole check; the callback gets RESULT_CANCELLED with null data.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissWithResult(RESULT_CANCELLED);
            }
        });
        noticeLinearLayout_1.addView(backButton, reltmp);

        TextView tip = new TextView(context);
        tip.setText("请保持您的脸在头像框内");
        tip.setTextSize(20f);
        tip.setTextColor(Color.WHITE);
        reltmp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        reltmp.addRule(RelativeLayout.CENTER_IN_PARENT);
        noticeLinearLayout_1.addView(tip, reltmp);

        voiceButton = new ImageButton(context);
        voiceButton.setBackgroundDrawable(instance.loadDrawable("linkface_icon_voice.png"));
        reltmp = new RelativeLayout.LayoutParams(DrawableButton.dpToPx(context, 35), DrawableButton.dpToPx(context, 35));
        reltmp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        reltmp.addRule(RelativeLayout.CENTER_VERTICAL);
        reltmp.rightMargin = DrawableButton.dpToPx(context, 15);
        noticeLinearLayout_1.addView(voiceButton, reltmp);
        // Toggles voice prompts. Turning them off stops and frees a clip that is playing; turning
        // them on replays the prompt for currentStep at once.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundEnabled) {
                    //sound on->off
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    voiceButton
                            .setBackgroundDrawable(instance
                                    .loadDrawable("linkface_icon_novoice.png"));
                    soundEnabled = false;
                } else {//sound off->on
                    voiceButton.setBackgroundDrawable(instance
                            .loadDrawable("linkface_icon_voice.png"));
                    soundEnabled = true;
                    // A replay only happens when currentStep is a positive action step.
                    playStepNotice(currentStep);
                }
            }
        });
        LinearLayout noticeLinearLayout_2 = new LinearLayout(context);
        lptmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The weight lets this row take spare height inside noticeLayout, and Gravity.BOTTOM keeps
        // the action panel at the bottom of that row.
        lptmp.weight = 9;
        noticeLinearLayout_2.setOrientation(LinearLayout.HORIZONTAL);
        noticeLinearLayout_2.setBackgroundColor(Color.parseColor("#00000000"));
        noticeLinearLayout_2.setGravity(Gravity.BOTTOM);
        noticeLayout.addView(noticeLinearLayout_2, lptmp);
		/*
         * 3.动作行
		 */
        actionLayout = new LinearLayout(context);
        // Hidden during tracking. startActionTimer shows it once an action is asked for, and
        // resetState and resetDetection hide it again.
        actionLayout.setVisibility(View.GONE);
        actionLayout.setOrientation(LinearLayout.VERTICAL);
        noticeLinearLayout_2.addView(actionLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout lin1 = new LinearLayout(context);

        lin1.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.addView(lin1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout rela1 = new RelativeLayout(context);
        rela1.setGravity(Gravity.CENTER_VERTICAL);
        lin1.addView(rela1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        //验证方式（眨眼张嘴。。。）
        pager = new ViewPager(context);
        // Consumes every touch so the user cannot swipe pages; pages change only through
        // setCurrentItem in showStep and resetState.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // One page per action code, in actionTypes order, so the page index is the step number
        // minus 1.
        MotionPagerAdapter adapter = new MotionPagerAdapter(actionTypes);
        pager.setAdapter(adapter);

        // Replaces ViewPager's private mScroller with a FixedSpeedScroller by reflection to
        // control the page animation. If the field is missing or cannot be set, the trace is
        // printed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller fScroller = new FixedSpeedScroller(pager.getContext());
            mScroller.set(pager, fScroller);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }

        // The height adds 166 dp to 26 sp, so part of it follows the font scale setting.
        rela1.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DrawableButton.dpToPx(context, 166) + DrawableButton.spToPx(context,
                26)));

        RelativeLayout timeLayout = new RelativeLayout(context);
        rela1.addView(timeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timeView = new CircleTimeView(context);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(DrawableButton.dpToPx(context, 60),
                DrawableButton.dpToPx(context, 60));
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeParams.rightMargin = DrawableButton.dpToPx(context, 5);

        timeView.setVisibility(View.INVISIBLE);
        timeView.strokeWidth = DrawableButton.dpToPx(context, 4);
        timeView.textColor = Color.parseColor("#ffffff");
        timeView.textSize = 100;
        timeView.duration = 10;
        timeView.fillColor = Color.parseColor("#aa000000");
        timeView.initialize();
        timeLayout.addView(timeView, timeParams);

        // The controller wraps timeView; startActionTimer sets its finish listener on each run.
        countdown = new CountdownController(timeView);

        LinearLayout lin2 = new LinearLayout(context);
        lin2.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.addView(lin2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout rela2 = new RelativeLayout(context);
        rela2.setGravity(Gravity.CENTER_VERTICAL);
        lptmp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lptmp.bottomMargin = padding10dip;
        lptmp.topMargin = padding10dip;
        lptmp.rightMargin = padding10dip;
        lptmp.leftMargin = padding10dip;
        lin2.addView(rela2, lptmp);

        // Holds the progress dots. They are rebuilt by onCreate, showResultDialog, resetDetection
        // and restartLiveness, and changed one dot at a time in showStep.
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rela2.addView(indicatorLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * When this dialog stops, the result AlertDialog is dismissed too.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a space-separated order of cnt actions drawn from BLINK, MOUTH, NOD and YAW. For up
     * to four, picks are made without replacement, so all are distinct; above four, each pick is
     * from all four, so repeats happen. Each name is followed by a space, the last one included:
     * cnt 2 might give "NOD BLINK ", and cnt 0 gives an empty string.
     */
    private String buildActionSequence(int cnt) {
        Random random = new Random();
        if (cnt <= 4) {
            ArrayList<String> actionList = new ArrayList<String>();
            actionList.add("BLINK");
            actionList.add("MOUTH");
            actionList.add("NOD");
            actionList.add("YAW");

            int tmp = 0;
            StringBuilder sb = new StringBuilder();
            // Example with cnt 3: the list shrinks from 4 to 3 to 2 as each picked name is
            // removed, so nextInt's bound drops each time and no name repeats.
            for (int i = 0; i < cnt; ++i) {
                tmp = random.nextInt(actionList.size());
                sb.append(actionList.get(tmp));
                sb.append(" ");
                actionList.remove(tmp);
            }
            return sb.toString();
        } else {
            ArrayList<String> actionList = new ArrayList<String>();
            actionList.add("BLINK");
            actionList.add("MOUTH");
            actionList.add("NOD");
            actionList.add("YAW");

            int tmp = 0;
            StringBuilder sb = new StringBuilder();
            // Nothing is removed here, so for cnt 6 the bound stays 4 and the picks may repeat, as
            // in "YAW YAW BLINK NOD MOUTH YAW ".
            for (int i = 0; i < cnt; ++i) {
                tmp = random.nextInt(actionList.size());
                sb.append(actionList.get(tmp));
                sb.append(" ");
            }
            return sb.toString();
        }
    }

    private void showFirstStep() {
        actionLayout.setVisibility(View.VISIBLE);

        isRunning = true;
        onDetectStatus(actionTypes[0], 0);
    }

    /**
     * Looks up the string for id in the shared string resources, with no format arguments.
     */
    private String getLocalizedText(String id) {
        return stringRes.getString(id, new Object[0]);
    }

    /**
     * Starts the countdown with a finish handler that stops audio and offers the timeout dialog.
     * Given an animation array, it first switches from the tip view to the action panel, and
     * returns without starting the countdown if the result dialog is up. NO_ANIMATION starts the
     * countdown unconditionally.
     */
    private void startActionTimer(String[] animation) {
        if (animation != NO_ANIMATION) {
            trackLayout.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            if (isDialogShowing()) {
                return;
            }
        }
        countdown.start();
        // Set after each start, replacing any earlier handler. resetState, showResultDialog and
        // restartLiveness clear it with null.
        countdown.setFinishListener(new CountdownController.FinishListener() {
            @Override
            public void onFinish() {
                releasePlayer();
                showResultDialog(null, getLocalizedText("time_out_dialog_msg"));
            }
        });
    }

    /**
     * Central UI update for every detection event. value is either an action code 0–3 or one of
     * the fixed status codes sent by handleFaceStatus and MotionStepListener. status is the action
     * index, or -1 for position feedback. The countdown is paused at once on the caller's thread,
     * and everything else runs on the UI thread.
     */
    private void onDetectStatus(final int value, final int status) {
        countdown.pause();
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Drops updates that arrive before onCreate has run.
                if (!isRunning)
                    return;
                // Example: status 2 sets currentStep to 3, the third action; position feedback
                // passes -1 and sets it to 0.
                currentStep = status + 1;
                // Each action code shows its page and prompt as step status + 1.
                if (value == 0) {
                    showStep("note_wink", BLINK_IMAGES, status + 1);
                } else if (value == 1) {
                    showStep("note_mouth", MOUTH_IMAGES, status + 1);
                } else if (value == 3) {
                    showStep("note_nod", NOD_IMAGES, status + 1);
                } else if (value == 2) {
                    showStep("note_shakehead", YAW_IMAGES, status + 1);
                } else if (value == -2044447951) {
                    // 所有动作已通过
                    releasePlayer();
                    // collectResult reads the API's images and ends the dialog through the
                    // callback.
                    synchronized (this) {
                        collectResult();
                    }
                } else if (value == -2044447950) {
                    releasePlayer();
                } else if (value == -2044447949) {
                    releasePlayer();
                } else if (value == -2044447948) {
                    // out of bound
                    playStepNotice(START_STEP - 1);
                    trackTipText.setText(getLocalizedText("track_out_bound"));
                } else if (value == -2044447947) {
                    // too close
                    trackTipText.setText(getLocalizedText("track_too_close"));
                } else if (value == -2044447946) {
                    // too far
                    playStepNotice(START_STEP - 2);
                    trackTipText.setText(getLocalizedText("track_too_far"));
                }
            }
        });

    }

    /**
     * Shows an action by its 1-based number: it moves the pager, restarts the countdown, plays the
     * prompt and fills that action's dot. Example: number 2 selects page 1 and replaces the second
     * dot with solidDotImages[1].
     */
    private void showStep(String stringId, String[] animationId, int number) {
        pager.setCurrentItem(number - 1, true);
        // Every call from onDetectStatus passes a non-empty array, so the countdown starts again
        // for each action.
        if (animationId != null && animationId.length > 0) {
            startActionTimer(animationId);
        }
        playStepNotice(number);
        // The range check keeps steps past the tenth from touching the dots, since at most ten are
        // drawn.
        if ((number - 1) >= 0 && (number - 1) < dotImageNames.length) {
            dotImageNames[number - 1] = solidDotImages[number - 1];
            // Removing and inserting at the same index keeps the dot order; indicatorLayout needs
            // at least number dots for this.
            indicatorLayout.removeViewAt(number - 1);

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    DrawableButton.dpToPx(context, DOT_SIZE_DP),
                    DrawableButton.dpToPx(context, DOT_SIZE_DP))
            );
            imageView.setImageDrawable(instance.loadDrawable(dotImageNames[number - 1]));
            indicatorLayout.addView(imageView, number - 1);
        }
    }

    /**
     * When true, the first frame after the motion phase starts is JPEG-encoded and used as the
     * lead image instead of an API image.
     */
    private boolean useLastFrame = false;
    /**
     * Index into detectImages for the lead image, chosen in collectResult.
     */
    private int bestImageIndex = 0;

    /**
     * Builds the success payload. Slot 0 holds a lead image, and slots 1..n hold every image from
     * getLastDetectImages in order. If there are no images, the dialog ends with RESULT_NO_IMAGE
     * and null data.
     */
    public void collectResult() {
        resultSent = true;
        detectImages = livenessApi.getLastDetectImages();
        if (detectImages == null || detectImages.size() < 1) {
            dismissWithResult(RESULT_NO_IMAGE);
            return;

        }
        // Example: three detect images give an array of four, with result[0] the lead image and
        // result[1..3] the three images.
        faceInfo[] result = new faceInfo[detectImages.size() + 1];
        result[0] = new faceInfo();
        if (!useLastFrame) {
            // 按 眨眼 > 张嘴 > 点头 > 摇头 的优先级选取首张照片
            for (int i = 0; i < actionTypes.length; i++) {
                // Later loops overwrite earlier ones, so the type checked last wins, and within
                // one type the last matching position wins. Example: actionTypes {3, 2, 1} gives 1
                // after the yaw loop, 0 after nod and 2 after mouth; there is no blink, so the
                // index is 2.
                if (actionTypes[i] == 2) {
                    bestImageIndex = i;
                }
            }
            for (int i = 0; i < actionTypes.length; i++) {
                if (actionTypes[i] == 3) {
                    bestImageIndex = i;
                }
            }
            for (int i = 0; i < actionTypes.length; i++) {
                if (actionTypes[i] == 1) {
                    bestImageIndex = i;
                }
            }
            for (int i = 0; i < actionTypes.length; i++) {
                if (actionTypes[i] == 0) {
                    bestImageIndex = i;
                }
            }
            // The action's position in actionTypes is used directly as an index into detectImages.
            result[0].img = detectImages.get(bestImageIndex);
        } else {
            // lastJpeg is null when no frame was encoded after collection started.
            result[0].img = lastJpeg;
        }
        // Stops the camera callback from encoding any further frames.
        collectingFrames = false;
        for (int i = 0; i < detectImages.size(); i++) {
            result[i + 1] = new faceInfo();
            result[i + 1].img = detectImages.get(i);
        }
        // Delivers RESULT_SUCCESS with the array, then dismisses the dialog.
        finish(RESULT_SUCCESS, result);
    }

    /**
     * Images the API returned for the finished run, filled in by collectResult.
     */
    List<byte[]> detectImages = null;

    //把byte[]按路径写入文件
    public static void writeFile(String path, byte[] content) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        fos.write(content);
        fos.close();
    }

    /**
     * Shows the rounded timeout dialog with cancel and restart buttons. First it redraws the empty
     * dots and stops the countdown. It does nothing if a result dialog is already up, and returns
     * before building one if the Activity is finishing. The window is 330 dp wide, and 115 dp high
     * without a title or 150 dp with one.
     */
    private void showResultDialog(String title, String msg) {
        if (isDialogShowing())
            return;

        if (actions.length > 0) {
            indicatorLayout.removeAllViews();
        }

        if (actions.length >= 1 && actions.length <= DOT_IMAGES.length) {
            for (int i = 0; i < actions.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        DrawableButton.dpToPx(context, DOT_SIZE_DP),
                        DrawableButton.dpToPx(context, DOT_SIZE_DP))
                );
                imageView.setImageDrawable(instance.loadDrawable(DOT_IMAGES[i]));
                indicatorLayout.addView(imageView);
            }
        } else if (actions.length > DOT_IMAGES.length) {
            for (int i = 0; i < DOT_IMAGES.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        DrawableButton.dpToPx(context, DOT_SIZE_DP),
                        DrawableButton.dpToPx(context, DOT_SIZE_DP))
                );
                imageView.setImageDrawable(instance.loadDrawable(DOT_IMAGES[i]));
                indicatorLayout.addView(imageView);
            }
        }
        // Stops the timer and removes its handler before the dialog appears.
        countdown.stop();
        countdown.setFinishListener(null);

        if (((Activity) context).isFinishing()) {
            return;
        }

        // Dismisses an earlier dialog object before it is replaced.
        if (dialog != null) {
            dialog.dismiss();
        }

        // setCancelable(false) means back cannot close it; the user has to choose cancel or
        // restart.
        dialog = new AlertDialog.Builder(context).setCancelable(false).show();

        // Eight values, an x and a y radius for each of the four corners, all 12 dp.
        float[] outerRadii = new float[]{
                DrawableButton.dpToPx(context, 12), DrawableButton.dpToPx(context, 12),
                DrawableButton.dpToPx(context, 12), DrawableButton.dpToPx(context, 12),
                DrawableButton.dpToPx(context, 12), DrawableButton.dpToPx(context, 12),
                DrawableButton.dpToPx(context, 12), DrawableButton.dpToPx(context, 12)};

        RoundRectShape mRoundRectShape = new RoundRectShape(outerRadii, null, null);//四周圆角
        ShapeDrawable mShapeDrawable = new ShapeDrawable(mRoundRectShape);
        mShapeDrawable.getPaint().setColor(Color.parseColor("#ffffff"));
        mShapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        LinearLayout view = new LinearLayout(context);
        view.setBackgroundDrawable(mShapeDrawable);
        view.setGravity(Gravity.CENTER);
        view.setOrientation(LinearLayout.VERTICAL);

        if (title != null) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DrawableButton.spToPx(context, 17));
            tvTitle.setTextColor(Color.parseColor("#0066b3"));
            tvTitle.setGravity(Gravity.CENTER);
            view.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (msg != null) {
            TextView tvMsg = new TextView(context);
            tvMsg.setText(msg);
            tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, DrawableButton.spToPx(context, 15));
            tvMsg.setTextColor(Color.parseColor("#333333"));
            tvMsg.setGravity(Gravity.CENTER);

            view.addView(tvMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        View line1 = new View(context);
        line1.setBackgroundColor(Color.parseColor("#dddddd"));
        view.addView(line1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableButton.dpToPx(context, 1)));

        LinearLayout dialogButton = new LinearLayout(context);
        dialogButton.setOrientation(LinearLayout.HORIZONTAL);
        view.addView(dialogButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableButton.dpToPx(context, 40)));
        Button negativeButton = new Button(context);
        negativeButton.setBackgroundDrawable(null);
        negativeButton.setText(getLocalizedText("cancel"));
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DrawableButton.spToPx(context, 15));
        negativeButton.setTextColor(Color.parseColor("#666666"));
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(RESULT_CANCELLED);
            }
        });
        dialogButton.addView(negativeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View line2 = new View(context);
        line2.setBackgroundColor(Color.parseColor("#dddddd"));
        dialogButton.addView(line2, new LinearLayout.LayoutParams(DrawableButton.dpToPx(context, 1), ViewGroup.LayoutParams.MATCH_PARENT));
        Button positiveButton = new Button(context);
        positiveButton.setBackgroundDrawable(null);
        positiveButton.setText(getLocalizedText("restart_preview"));
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DrawableButton.spToPx(context, 15));
        positiveButton.setTextColor(Color.parseColor("#0066b3"));
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart goes back to the tracking phase with a fresh listener. restartNeeded is
                // cleared so a later focus gain does not restart again.
                listener = new FaceStateListener();
                restartNeeded = false;
                resetDetection();
                dialog.dismiss();
            }
        });
        dialogButton.addView(positiveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        dialog.setContentView(view);
        if (title == null) {
            dialog.getWindow().setLayout(DrawableButton.dpToPx(context, 330), DrawableButton.dpToPx(context, 115));
        } else {
            dialog.getWindow().setLayout(DrawableButton.dpToPx(context, 330), DrawableButton.dpToPx(context, 150));
        }
    }

    /**
     * Returns the screen to face tracking: outlined dots, countdown running, tip visible, action
     * panel hidden, and the out-of-box prompt. The countdown started here also times the
     * positioning phase.
     */
    private void resetDetection() {
        if (actions.length > 0) {
            indicatorLayout.removeAllViews();
        }

        if (actions.length >= 1 && actions.length <= DOT_IMAGES.length) {
            for (int i = 0; i < actions.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        DrawableButton.dpToPx(context, DOT_SIZE_DP),
                        DrawableButton.dpToPx(context, DOT_SIZE_DP))
                );
                imageView.setImageDrawable(instance.loadDrawable(DOT_IMAGES[i]));
                indicatorLayout.addView(imageView);
            }
        } else if (actions.length > DOT_IMAGES.length) {
            for (int i = 0; i < DOT_IMAGES.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        DrawableButton.dpToPx(context, DOT_SIZE_DP),
                        DrawableButton.dpToPx(context, DOT_SIZE_DP)));
                imageView.setImageDrawable(instance.loadDrawable(DOT_IMAGES[i]));
                indicatorLayout.addView(imageView);
            }
        }

        startActionTimer(NO_ANIMATION);
        trackLayout.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.GONE);

        releasePlayer();
        // -1 is never an action step, so the out-of-box clip plays unless the last prompt was
        // already -1.
        playStepNotice(START_STEP - 1);
    }

    /**
     * Plays the voice clip for a step. Positive steps map through actions[step-1] to the matching
     * action clip and always replay. Steps -1 and -2 play the out-of-box and too-far clips only
     * when the previous step was different, so a stream of identical warnings plays once. Example:
     * steps -1, -1, -2 play the out-of-box clip, nothing, then the too-far clip.
     */
    private void playStepNotice(int step) {
        if (step > 0) {
            lastNoticeStep = step;
            // Names are matched case-insensitively against localized action names, so actions has
            // to be in the same language as stringRes.
            if (actions[step - 1].equalsIgnoreCase(getLocalizedText("blink"))) {
                if (soundEnabled)
                    playSound("linkface_notice_blink.mp3", true);
            } else if (actions[step - 1].equalsIgnoreCase(getLocalizedText("nod"))) {
                if (soundEnabled)
                    playSound("linkface_notice_nod.mp3", true);
            } else if (actions[step - 1].equalsIgnoreCase(getLocalizedText("mouth"))) {
                if (soundEnabled)
                    playSound("linkface_notice_mouth.mp3", true);
            } else if (actions[step - 1].equalsIgnoreCase(getLocalizedText("yaw"))) {
                if (soundEnabled)
                    playSound("linkface_notice_yaw.mp3", true);
            }
        } else if (lastNoticeStep != step) {
            // Recorded even when sound is off, so after sound is turned back on the same warning
            // stays silent until a different step comes in.
            lastNoticeStep = step;
            if (step == START_STEP - 1) {
                if (soundEnabled)
                    playSound("linkface_error_inbox.mp3", true);
            } else if (step == START_STEP - 2) {
                if (soundEnabled)
                    playSound("linkface_error_toofar.mp3", true);
            }
        }
    }


    /**
     * True only while the result AlertDialog is on screen.
     */
    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();

    }

    /**
     * Ends the dialog with a non-success code; the callback gets null data.
     */
    public void dismissWithResult(int resultCode) {
        finishWith(resultCode);
    }

    /**
     * The callback runs before dismiss, so it is called while the dialog is still open; onDismiss
     * then releases the API.
     */
    private void finish(int resultCode, faceInfo[] data) {
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
        dismiss();
    }

    private void finishWith(int resultCode) {
        finish(resultCode, null);
    }

    /**
     * Hardware back also cancels: super.onBackPressed runs first, then audio focus is released and
     * RESULT_CANCELLED is reported.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        audioManager.abandonAudioFocus(focusListener);
        dismissWithResult(RESULT_CANCELLED);
    }

    /**
     * Prepares the current player in the background and plays the clip up to three times.
     * onPrepared starts pass 1, and each completion starts another pass while playCount is below
     * 3. Example: prepared sets 1, a completion sets 2, another sets 3, and the third completion
     * stops. Both handlers skip playback while isPaused is set.
     */
    private void preparePlayback() {
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isPaused)
                    return;
                playCount = 1;
                mediaPlayer.start();
                mediaPlayer.setLooping(false);
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isPaused)
                    return;
                if (playCount < 3) {
                    playCount++;
                    mediaPlayer.start();
                    mediaPlayer.setLooping(false);
                }
            }
        });
    }

    /**
     * The same three-pass playback as preparePlayback, with two differences. playCount is not
     * reset on prepare. A prepared clip is not started while the result dialog shows.
     */
    private void prepareNoticePlayback() {
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isDialogShowing()) {
                    //handle situation that camera dialog appeared and sound playing is prepared
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } else {
                    if (isPaused)
                        return;
                    mediaPlayer.start();
                    mediaPlayer.setLooping(false);
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isPaused) return;
                if (playCount < 3) {
                    playCount++;
                    mediaPlayer.start();
                    mediaPlayer.setLooping(false);
                }
            }
        });
    }


    /**
     * Stops, resets and frees the player, then clears the field. With no player it does nothing,
     * so callers can call it whenever audio should end.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Number of passes played of the current clip. Both prepare paths share it, and their
     * completion handlers compare it against 3.
     */
    private int playCount = 0;

    /**
     * Loads an asset clip into the player and prepares it. With restart, a clip that is playing is
     * stopped and the same player reused; otherwise a fresh player is made. On KitKat and later,
     * the clip is prepared only if transient exclusive audio focus is granted. Nothing starts
     * while the result dialog is up, and IO errors are printed and dropped.
     */
    private void playSound(String mediaName, boolean restart) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AssetManager am = context.getAssets();
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = am.openFd(mediaName);
            if (restart) {
                // stop followed by reset returns a playing player to the idle state, so
                // setDataSource can be called on it again.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                } else {
                    releasePlayer();
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                    // If focus is refused, the player keeps its data source but is never prepared;
                    // the next playSound call replaces it.
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        preparePlayback();
                    }
                } else {
                    preparePlayback();
                }

            } else {
                releasePlayer();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                prepareNoticePlayback();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The player keeps its own copy of the descriptor once setDataSource returns.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Computed once when the class loads from FaceUtil.getContext(), so that context must exist
     * before the class is first used. The trailing separator lets file names be appended directly.
     */
    private static final String filesDirPath = FaceUtil.getContext().getFilesDir() + File.separator;
    private static final String MODEL_FILE_NAME = "liveness.model";
    private static final String LICENSE_FILE_NAME = "liveness.lic";

    private static boolean isAndroidMOrAbove() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Starts one background loop that prepares the API. Then, for each new camera frame, it asks
     * the listener to set its motion, copies the frame, runs detect and passes the result to the
     * listener.
     */
    private void startDetectThread() {
        // Cleared before the task starts: a prepare that returns at once would otherwise meet
        // the loop while it is still set, and the thread would end without detecting.
        detectStopped = false;
        executor = Executors.newSingleThreadExecutor();
        // Each loop also ends once its own executor is shut down, so a loop still inside detect
        // when the next one starts does not run on beside it.
        final ExecutorService loopExecutor = executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If prepare fails, one stopDetect and retry is made; a second failure ends the
                // thread and cancels the run, as a camera error does.
                LivenessCode code = livenessApi.prepare(difficulty);
                if (code != LivenessCode.OK) {
                    livenessApi.stopDetect(false, false);
                    code = livenessApi.prepare(difficulty);
                    if (code != LivenessCode.OK) {
                        FaceUtil.log(Log.ERROR, TAG, "prepare difficulty error");
                        FaceUtil.HandlerHelper.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                dismissWithResult(RESULT_CANCELLED);
                            }
                        });
                        return;
                    }
                }
                // Runs until detectStopped is set or this loop's own executor is shut down,
                // sleeping 10 ms at a time while no new frame is ready.
                while (!detectStopped && !loopExecutor.isShutdown()) {
                    if (!frameReady) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Called before every detect, so a pending motion choice is retried until
                    // setMotion succeeds.
                    listener.startMotion();
                    synchronized (frameBuffer) {
                        // Allocated once and reused. The lock is held only for the copy, so the
                        // camera callback waits for at most one arraycopy.
                        if (detectFrame == null) {
                            detectFrame = new byte[frameBuffer.length];
                        }
                        System.arraycopy(frameBuffer, 0, detectFrame, 0, frameBuffer.length);
                    }

                    // Example: orientation 0 adds 270, so detect gets 270; orientation 180 adds
                    // 90, also giving 270; orientations 90 and 270 pass through unchanged. Any
                    // other value keeps whatever cameraRotation an earlier frame set.
                    switch (cameraUtil.getCameraOrientation()) {
                        case 90:
                            cameraRotation = 0;
                            break;
                        case 270:
                            cameraRotation = 0;
                            break;
                        case 0:
                            cameraRotation = 270;
                            break;
                        case 180:
                            cameraRotation = 90;
                            break;
                        default:
                            FaceUtil.log(Log.ERROR, TAG, "default CameraOrientation:" + cameraUtil.getCameraOrientation());
                    }
                    // The frame is described as NV21 at 640x480, along with the preview size and
                    // the summed rotation. The BoundInfo takes the centre of the preview's parent
                    // and a third of its width, e.g. (540, 720, 360) for a 1080x1440 parent.
                    DetectInfo info = livenessApi.detect(
                            detectFrame,
                            PixelFormat.NV21,
                            new Size(640, 480),
                            new Size(previewView.getWidth(), previewView.getHeight()),
                            cameraUtil.getCameraOrientation() + cameraRotation,
                            new BoundInfo(
                                    ((View) previewView.getParent()).getWidth() / 2,
                                    ((View) previewView.getParent()).getHeight() / 2,
                                    ((View) previewView.getParent()).getWidth() / 3));
                    String detectInfoStr = "facedistance: " + info.getFaceDistance();
                    detectInfoStr += " ,facestate: " + info.getFaceState();
                    FaceUtil.log(Log.ERROR, TAG, detectInfoStr);

                    frameReady = false;
                    // Checked after detect returns, so a result from a stopped loop is not passed
                    // to a listener that a newer loop now serves.
                    if (detectStopped || loopExecutor.isShutdown()) {
                        break;
                    }
                    listener.onDetectInfo(info);
                }
            }
        });
    }

    /**
     * Shuts down the current executor, waits briefly for it, and clears the field so further calls
     * return at once until startDetectThread runs again.
     */
    private void stopDetectThread() {
        if (executor == null) {
            return;
        }
        executor.shutdown();
        try {
            // Waits at most 100 ms. A loop still inside detect then ends when that call returns,
            // because its executor is shut down.
            executor.awaitTermination(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor = null;
    }

    /**
     * Positioning phase. It waits until the face is in place at a normal distance on two frames
     * with different uptimes, then hands off to the motion phase; until then it reports position
     * feedback.
     */
    private class FaceStateListener implements DetectListener {
        /**
         * Once setMotion has accepted motionIndex, later frames skip the call.
         */
        private boolean motionApplied = false;

        @Override
        public void onDetectInfo(DetectInfo info) {
            if (info.getFaceState() == DetectInfo.FaceState.NORMAL
                    && info.getFaceDistance() == DetectInfo.FaceDistance.NORMAL) {
                // Example: the first good frame at uptime 5000 ms stores 5000, and a good frame at
                // 5033 ms gives 33 > 0 and starts the motion phase. Any bad frame in between
                // resets the stored time to -1.
                if (faceStableTime < 0) {
                    faceStableTime = SystemClock.uptimeMillis();
                } else if (SystemClock.uptimeMillis() - faceStableTime > 0) {
                    faceStableTime = -1;
                    onFaceStable();
                    return;
                }
            } else {
                faceStableTime = -1;
            }
            // Also reached on the first good frame, which reports a normal status; onDetectStatus
            // then sets currentStep to 0.
            handleFaceStatus(info.getFaceState(), info.getFaceDistance());
        }

        @Override
        public void startMotion() {
            if (!motionApplied) {
                motionApplied = livenessApi.setMotion(motionIndex);
            }
        }
    }

    /**
     * Switches from positioning to the motion phase.
     */
    private void onFaceStable() {
        // Swapped on the detect thread first, so any later result from the old loop already goes
        // to the motion listener.
        listener = new MotionStepListener();
        FaceUtil.HandlerHelper.runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread: the old executor is stopped before a new one starts, so
                // the old loop ends, at the latest when its current detect call returns.
                detectStopped = true;
                stopDetectThread();
                startDetectThread();
                startMotionAt(DEFAULT_MOTION);
            }
        });
    }

    /**
     * Maps a position result to a status code for onDetectStatus, always with status -1. Distance
     * takes precedence: a CLOSE or FAR face reports its distance whatever its state, and the state
     * is checked only when the distance is neither.
     */
    private void handleFaceStatus(DetectInfo.FaceState faceState, DetectInfo.FaceDistance faceDistance) {

        if (faceDistance == DetectInfo.FaceDistance.CLOSE) {
            onDetectStatus(-2044447947, -1);
        } else if (faceDistance == DetectInfo.FaceDistance.FAR) {
            onDetectStatus(-2044447946, -1);
        } else if (faceState == DetectInfo.FaceState.NORMAL) {
            onDetectStatus(-2044447945, -1);
        } else {
            onDetectStatus(-2044447948, -1);
        }
    }

    /**
     * Motion phase: it moves through actionTypes on each passing result and restarts the whole
     * flow if the face is lost.
     */
    private class MotionStepListener implements DetectListener {
        @Override
        public void onDetectInfo(DetectInfo info) {
            // A null, unknown, missed or out-of-bound state ends the attempt. On the UI thread the
            // state is reset, detection is restarted, and then it is resumed with a new detect
            // thread.
            if (info.getFaceState() == DetectInfo.FaceState.OUT_OF_BOUND ||
                    info.getFaceState() == null || info.getFaceState() == DetectInfo.FaceState.UNKNOWN ||
                    info.getFaceState() == DetectInfo.FaceState.MISSED) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetState();
                        restartLiveness();
                        resumeLiveness();
                    }
                });
                return;
            }
            // Frames that do not pass just wait for the next one.
            if (!info.isPass()) {
                return;
            }
            FaceUtil.log(Log.ERROR, TAG, "CurrentMotionIndex:" + motionIndex);
            // Example: with three actions, passes at indices 0 and 1 move on to the next action,
            // and a pass at index 2 finishes.
            if (motionIndex == actionTypes.length - 1) {
                // Stops the API's detection and the loop before the finish status runs
                // collectResult.
                livenessApi.stopDetect(false, true);
                detectStopped = true;
                onDetectStatus(-2044447951, 0);
            } else {
                startMotionAt(motionIndex + 1);
            }
        }

        @Override
        public void startMotion() {
            // Applies the pending action code once. If setMotion returns false, motionPending
            // stays true and the call is retried on the next frame.
            if (motionPending && motionIndex > -1 && livenessApi.setMotion(actionTypes[motionIndex])) {
                motionPending = false;
            }
        }
    }

    /**
     * Makes action index current, marks it pending for the detect thread, and shows its step.
     */
    private void startMotionAt(int index) {
        motionIndex = index;
        // The first action also restarts frame collection and drops any earlier JPEG, so
        // encodeFrame captures a new one.
        if (motionIndex == 0) {
            lastJpeg = null;
            collectingFrames = true;
        }
        motionPending = true;
        onDetectStatus(actionTypes[index], index);
    }

    /**
     * Phase handler called by the detect loop: startMotion before each detect and onDetectInfo
     * after it. Swapping the listener field switches phase.
     */
    private interface DetectListener {
        void onDetectInfo(DetectInfo info);

        void startMotion();
    }

    /**
     * Stops the current attempt and sets up a new one in the tracking phase. It halts the loop
     * flag, countdown, API detection, frame collection and audio, and redraws empty dots. Unless
     * the Activity is finishing, it then installs a fresh FaceStateListener and runs
     * resetDetection. It starts no detect thread; resumeLiveness does that.
     */
    private void restartLiveness() {
        detectStopped = true;

        countdown.pause();
        countdown.setFinishListener(null);
        livenessApi.stopDetect(false, false);
        collectingFrames = false;
        releasePlayer();

        if (actions.length > 0) {
            indicatorLayout.removeAllViews();
        }
        if (actions.length >= 1 && actions.length <= DOT_IMAGES.length) {
            for (int i = 0; i < actions.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        DrawableButton.dpToPx(context, DOT_SIZE_DP),
                        DrawableButton.dpToPx(context, DOT_SIZE_DP))
                );
                imageView.setImageDrawable(instance.loadDrawable(DOT_IMAGES[i]));
                indicatorLayout.addView(imageView);
            }
        } else if (actions.length > DOT_IMAGES.length) {
            for (int i = 0; i < DOT_IMAGES.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        DrawableButton.dpToPx(context, DOT_SIZE_DP),
                        DrawableButton.dpToPx(context, DOT_SIZE_DP))
                );
                imageView.setImageDrawable(instance.loadDrawable(DOT_IMAGES[i]));
                indicatorLayout.addView(imageView);
            }
        }
        countdown.stop();

        if (((Activity) context).isFinishing()) {
            return;
        }

        listener = new FaceStateListener();
        restartNeeded = false;
        resetDetection();

    }

    private ViewPager pager = null;

    /**
     * JPEG quality used by encodeFrame, from 0 to 100, shared by all instances.
     */
    public static int jpegQuality = 80;

    /**
     * Values outside 0..100 are ignored: 120 leaves the current quality, while 0 and 100 are
     * accepted.
     */
    public static void setJpegQuality(int quality) {
        if (quality < 0 || quality > 100) {
            return;
        }
        jpegQuality = quality;
    }

    /**
     * Maps level 1..4 to 0, 256, 512 and 768, that is (level - 1) × 256; any other level leaves
     * difficulty unchanged. The new value takes effect at the next prepare.
     */
    public static void setDifficulty(int level) {
        switch (level) {
            case 1:
                difficulty = 0;
                break;
            case 2:
                difficulty = 256;
                break;
            case 3:
                difficulty = 512;
                break;
            case 4:
                difficulty = 768;
                break;
            default:
                break;
        }
    }

    private byte[] lastJpeg = null;
    /**
     * Extra rotation added to the camera orientation for detect; it is static and set for each
     * frame in the detect loop.
     */
    private static int cameraRotation = 0;

    /**
     * Keeps one JPEG: the first frame seen after lastJpeg was cleared. It rotates the 640x480 NV21
     * frame, compresses it at jpegQuality and stores it. Later calls do nothing until
     * startMotionAt(0) clears lastJpeg.
     */
    public void encodeFrame(byte[] bytes, int length) {
        if (lastJpeg == null) {
            rotatedFrame = new byte[length];
            // Orientation 90 uses the clockwise rotation; every other orientation uses the 270
            // routine.
            if (cameraUtil.getCameraOrientation() == 90) {
                rotate90Nv21(rotatedFrame, bytes, 640, 480);
            } else {
                rotate270Nv21(rotatedFrame, bytes, 640, 480);
            }

            // The rotated buffer is described with CameraSize dimensions, so they have to match
            // the rotated layout.
            YuvImage yuvImage = new YuvImage(rotatedFrame, ImageFormat.NV21,
                    CameraSize.width, CameraSize.height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(
                    new Rect(0, 0, CameraSize.width, CameraSize.height), jpegQuality, baos);
            byte[] jpegBytes = baos.toByteArray();
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lastJpeg = jpegBytes;
        }
    }

    /**
     * Rotates an NV21 frame 90° clockwise into des: each source column, read bottom to top,
     * becomes one output row. For 640x480, the 307200 Y bytes become 640 rows of 480. The 153600
     * interleaved chroma bytes are then moved as byte pairs, each pair column read bottom to top
     * over the 240 chroma rows.
     */
    private void rotate90Nv21(byte[] des, byte[] src, int width, int height) {
        int wh = width * height;
        //旋转Y
        int k = 0;
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                des[k] = src[width * j + i];
                k++;
            }
        }
        //旋转UV
        for (int i = 0; i < width; i += 2) {
            // Each chroma pair is copied together, so the V-then-U byte order of NV21 is kept in
            // the output.
            for (int j = height / 2 - 1; j >= 0; j--) {
                des[k] = src[wh + width * j + i];

                des[k + 1] = src[wh + width * j + i + 1];
                k += 2;
            }
        }
    }

    private void mirrorNv21(byte[] des, byte[] src, int width, int height) {
        int n = 0;
        int uh = height >> 1;
        int wh = width * height;
        //旋转Y
        for (int j = height - 1; j >= 0; j--) {
            for (int i = width - 1; i >= 0; i--) {
                des[n++] = src[width * j + i];
            }
        }
        //旋转UV
        for (int j = uh - 1; j >= 0; j--) {
            for (int i = width - 1; i > 0; i -= 2) {
                des[n] = src[wh + width * j + i - 1];
                des[n + 1] = src[wh + width * j + i];
                n += 2;
            }
        }
    }

    /**
     * Rotates an NV21 frame 90° counter-clockwise: source columns are taken from right to left,
     * each read top to bottom as one output row. des must hold at least width × height × 3 / 2
     * bytes.
     */
    private void rotate270Nv21(byte[] des, byte[] src, int width, int height) {
        int n = 0;
        int uvHeight = height >> 1;
        int wh = width * height;
        //将y的数据旋转之后 放入新的byte数组
        for (int j = width - 1; j >= 0; j--) {
            for (int i = 0; i < height; i++) {
                des[n++] = src[width * i + j];
            }
        }
        //u,v
        for (int j = width - 1; j > 0; j -= 2) {
            // Chroma pairs are taken from the rightmost pair leftward, keeping each two-byte pair
            // together; for width 640, the first pair read in each chroma row is bytes 638 and
            // 639.
            for (int i = 0; i < uvHeight; i++) {
                des[n++] = src[wh + width * i + j - 1];
                des[n++] = src[wh + width * i + j];
            }
        }
    }

}
