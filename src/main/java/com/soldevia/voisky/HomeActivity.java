/*
 * HomeActivity hosts one fragment that records a voice take while the mic button is held, then
 * lets the user pick a voice effect, replay the take, discard it, or convert it to MP3 and share
 * it through Messenger. Worker Runnables sleep in fixed steps (100 ms or 500 ms) and post Messages
 * to Handlers made on the main thread. Those Handlers update the seconds label and the width of a
 * growing bar, end a take when the bar fills the screen, and end it when the touch is cancelled.
 * The touch listener, the SoundService completion callbacks and the click listeners coordinate
 * only through shared boolean flags on the fragment. A banner ad is loaded at start, an
 * interstitial is requested on each new take, and Facebook app events are logged on resume and
 * pause.
 */
package com.soldevia.voisky;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elranor.soldevia.util.OnCompleteCallback;
import com.soldevia.voisky.UI.RecordButtonAnim;
import com.soldevia.voisky.View.RoundImageView;

import java.util.Timer;

/**
 * Adds PlaceholderFragment to R.id.container, where all recording and playback UI lives, and
 * reports app activation to Facebook App Events.
 */
public class HomeActivity extends Activity {
    /**
     * Request code passed to MessengerUtils.shareToMessenger when a converted take is shared.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing fragment, and adding here too would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Application context from onAttach, used for system services, Toasts, the interstitial
         * and WriteToSD.
         */
        public Context context;
        // share to Messenger
        private View mMessengerButton;
        // admob
        private AdView mAdView;
        private InterstitialAd mInterstitialAd;
        AdRequest adRequest;
        /**
         * The twelve effect buttons, none through Squeeze, pair in order with the overlays
         * one_choose through twelve_choose, and lightChoose switches these overlays; mic1 is the
         * touch target that records, mic2 and mic3 are handed to RecordButtonAnim, and
         * record_short is the bar whose width shows progress.
         */
        private ImageView none,Male,Female,Alien,HeavyMetal,
                Autobot,KidRobot,BrokenRobot,Hoarse,Valley,
                CrazyBot,Squeeze,play,one_choose,two_choose,
                three_choose,four_choose,five_choose,six_choose,
                seven_choose,eight_choose,nine_choose,ten_choose,
                eleven_choose,twelve_choose,cancel,light,mic
                ,mic1,mic2,mic3,record_short,record_long;
        private TextView recordView;
        /**
         * Every record, stop, play, effect, delete and MP3 step in the fragment calls into this
         * object.
         */
        private SoundService soundService;
        /**
         * timeThread runs recordTimeThread, recordBarThread (while recording) and playBarThread
         * (while playing) run shortThread, and touchPollThread runs isTouchThread; new Thread
         * objects are made for each take and each playback.
         */
        private Thread timeThread,recordBarThread,playBarThread,touchPollThread;
        private ShortThread shortThread;
        private CircleProgress circleProgress;
        private int width;
        private WindowManager wm;
        private Vibrator vibrator;
        private RecordTimeThread recordTimeThread;
        private Timer timer;
        private ViewGroup.LayoutParams params;
        /**
         * Pixels added to the bar on every 100 ms tick; it is set per take in the touch listener
         * and per playback in progressBar, and ShortThread reads it live on each tick.
         */
        private int widthPerTick,shortWidth=0;
        /**
         * The overlay now shown; the play button compares it with three_choose to choose which
         * file-ready flag to wait on.
         */
        private ImageView lastChoose;
        private Activity activity;
        /**
         * isRecord means a finished take exists; it is set when recording stops and cleared by
         * cancel and onDestroy, and the effect buttons play only while it is true.
         */
        boolean isRecord=false;
        /**
         * Set by the SoundService callbacks once the take's files are written, and cleared at each
         * new press and on cancel; play and the effect buttons check them before calling setFX.
         */
        boolean isWriteOver=false;
        boolean isFemaleWriteOver=false;
        /**
         * recording is true from a started take until it stops; isOver is cleared by the first
         * ACTION_UP of a short press, so further releases are ignored until mHandler discards that
         * take.
         */
        private boolean recording=false,isOver=true,isPlaying=false;
        /**
         * Used only as a frame clock: its 0 to 100 value is never read, and each update frame
         * polls the microphone level in setUI.
         */
        final ValueAnimator va = ValueAnimator.ofFloat(0, 100);
        private ProgressThread progressThread;
        /**
         * Receives what 1, posted 500 ms after a press that was too short, and discards the take:
         * it stops the cancel poll and the recorder, deletes the take's files and data, and resets
         * the label so the next press starts clean.
         */
        private Handler mHandler =new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                if(1==msg.what){
                    isTouchThread.stop();
                    soundService.stopRecord();
                    recordTimeThread.stop();
                    shortThread.stop();
                    soundService.deleteOtherFile();
                    soundService.deleteAllData();
                    mic1.setSelected(false);
                    recording = false;
                    isOver=true;
                    recordView.setText("0s");
                }
            }
        };
        /**
         * recordHandler, shortHandler and progressHandler are made once in initConfig;
         * isTouchHandler and isTouchThread are replaced on every press that starts a take.
         */
        private IsTouchThread isTouchThread;
        private Handler recordHandler;
        private Handler shortHandler;
        private Handler progressHandler;
        private Handler isTouchHandler;
        /**
         * Null until an effect is tapped; while it stays null, play leaves the service's current
         * effect unchanged.
         */
        private Configuration.AvailableFx chosenFx;
        public PlaceholderFragment() {
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // context must be set here, before onCreateView, because initConfig,
            // initAd and WriteToSD use it. A fragment restored on recreation comes here too.
            context = activity.getApplicationContext();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // initView must run first because every later step uses the view fields it fills;
            // initConfig creates soundService and the Handlers before any touch can reach the
            // listener that initRecord installs.
            View rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initView(rootView);
            initConfig();
            initRecord();
            ViewSet();
            initAd();
            // Built with the context and not kept; only its construction is used here.
            new WriteToSD(context);
            return rootView;
        }

        /**
         * Loads the banner once; the interstitial is created without an ad, so it gets one only
         * when startGame runs on a new take.
         */
        private void initAd() {
            // Pauses the banner after the user closes it.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mAdView.pause();
                }
            });
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_top));
        }

        /**
         * Does nothing until an interstitial has loaded, so a cancel before any load shows
         * nothing.
         */
        private void showInterstitial() {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

        /**
         * Called on every press that starts a take, so each take requests a fresh interstitial for
         * the next cancel.
         */
        private void startGame() {
            // Request a new interstitial ad.
            mInterstitialAd.loadAd(adRequest);
        }

        /**
         * width is the display width in pixels; it is both the full length of the bar and the
         * point at which a long recording is stopped.
         */
        private void initConfig() {
            vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            soundService=new SoundService(activity,context);
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth();
            // These Handlers are built on the UI thread, so they bind to its Looper and the worker
            // Runnables' messages are handled where views may be changed.
            recordHandler=new RecordTimeHandler();
            shortHandler=new ShortHandler();
            progressHandler=new ProgressHandler();
        }

        /**
         * Recording is driven by mic1's raw touch events: ACTION_DOWN starts a take or, if one is
         * already running, ends it; ACTION_UP either ends the take or, for a press under 500 ms,
         * schedules it to be thrown away.
         */
        private void initRecord(){

            mic1.setOnTouchListener(new View.OnTouchListener() {
                // Press time in milliseconds, kept on the listener instance between the DOWN and
                // UP of one gesture.
                long start;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {

                        if(!recording){

                            // The handler keeps this DOWN event and, on every 500 ms poll tick,
                            // checks its action for ACTION_CANCEL.
                            isTouchHandler=new IsTouchHandler(motionEvent);

                            isTouchThread =new IsTouchThread(isTouchHandler);
                            touchPollThread=new Thread(isTouchThread);
                            touchPollThread.start();
                            isOver = true;
                            start = System.currentTimeMillis();
                            light.setVisibility(View.VISIBLE);
                            startGame();
                            recordView.setVisibility(View.VISIBLE);
                            recording = true;
                            recordTimeThread=new RecordTimeThread(recordHandler);
                            timeThread=new Thread(recordTimeThread);
                            shortThread=new ShortThread(shortHandler);
                            // Integer division: a 1080 px display gives 1 px per tick, so the bar
                            // reaches the full width after 1080 ticks, about 108 s, and
                            // ShortHandler then ends the recording; a display narrower than 720 px
                            // gives 0.
                            widthPerTick=width/720;
                            recordBarThread=new Thread(shortThread);
                            // Cleared before recording begins so play and the effect buttons wait
                            // for this take's callbacks.
                            isWriteOver=false;
                            isFemaleWriteOver=false;
                            // Permission is found out by trying to record, so record() must come
                            // before hasRecordPermission(). If permission is missing, the timer
                            // threads have been created but are never started.
                            soundService.record(); //开始录音
                            boolean hasPermission = soundService.hasRecordPermission();
                            if (!hasPermission) { //判断有没有权限
                                isTouchThread.stop();
                                soundService.stopRecord();
                                light.setVisibility(View.INVISIBLE);
                                recordView.setVisibility(View.INVISIBLE);
                                Toast.makeText(context, "没有录音权限",
                                        Toast.LENGTH_SHORT).show();
                                // recording goes back to false so the next press tries again, and
                                // setUI never ran, so va was not started.
                                recording = false;
                            } else {
                                // These callbacks only flip flags; the play button and the effect
                                // buttons read them later to decide whether playback may start.
                                soundService.setOnRecordDoneCallback(new OnCompleteCallback(){
                                    @Override
                                    public void callback(){
                                        isWriteOver=true;
                                    }
                                });
                                soundService.setOnFemaleDoneCallback(new OnCompleteCallback(){
                                    @Override
                                    public void callback(){
                                        isFemaleWriteOver=true;
                                    }
                                });
                                // The level animation starts only once permission is confirmed.
                                setUI();

                                timeThread.start();
                                recordBarThread.start();
                                mic1.setSelected(true);
                                // Returning true from ACTION_DOWN keeps this view receiving the
                                // rest of the gesture; the no-permission path falls through to
                                // return false, so that gesture's ACTION_UP never reaches this
                                // listener.
                                return true;
                            }
                        }else{
                            // A DOWN that arrives while recording is still true ends the take the
                            // same way as a normal release.
                            isTouchThread.stop();
                            recordTimeThread.stop();
                            shortThread.stop();
                            showPlayControls();
                            mic1.setSelected(false);
                            soundService.stopRecord();
                            Log.d("sounddata","action up");
                            recording = false;
                            isRecord=true;
                            isOver=true;
                            // The animation is ended and its listener removed so the next setUI
                            // starts with one fresh listener and a delta counter at zero.
                            va.end();
                            va.removeAllUpdateListeners();
                            light.setVisibility(View.INVISIBLE);
                            recordTimeThread.stop();
                            shortThread.stop();
                        }
                    }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                        // isOver is false while a short take waits on mHandler, so a second
                        // release in that window only runs the shared stop steps below.
                        if (isOver){
                            isOver = false;
                            // A press shorter than 500 ms is discarded. The timers and the cancel
                            // poll keep running until the delayed mHandler message 1 stops them
                            // and deletes the take.
                            if (System.currentTimeMillis() - start < 500) {
                                recordView.setVisibility(View.INVISIBLE);
                                Toast.makeText(context, R.string.record_less,
                                        Toast.LENGTH_SHORT).show();
                                // Until message 1 runs, recording stays true, so a new press in
                                // those 500 ms takes the stop branch of ACTION_DOWN.
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 500);
                            } else {
                                //停止录音
                                isTouchThread.stop();
                                recordTimeThread.stop();
                                shortThread.stop();
                                showPlayControls();
                                mic1.setSelected(false);
                                soundService.stopRecord();
                                Log.d("sounddata", "action up");
                                recording = false;
                                isRecord = true;
                                isOver = true;
                            }
                        }
                        // Runs on every ACTION_UP, short presses included, so the level animation,
                        // the time counter and the bar stop at once; ShortThread.stop sleeps 200
                        // ms on this thread before it posts the bar reset.
                        va.end();
                        va.removeAllUpdateListeners();
                        light.setVisibility(View.INVISIBLE);
                        recordTimeThread.stop();
                        shortThread.stop();

                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * On every animation frame delta grows by one and the decibel level is read and capped at
         * 100, but only every sixth frame is sent to RecordButtonAnim; at 60 frames a second the
         * mic rings update about ten times a second.
         */
        private void setUI() {
            RecordButtonAnim recordButtonAnim = new RecordButtonAnim(mic1,
                    mic2,mic3);

            // 120000 ms is two minutes of frames; the animated value itself is ignored.
            va.setDuration(120000);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                int delta = 0;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    delta++;
                    int progress = soundService.getDecibel();
                    progress = (progress > 100) ? 100 : progress;
                    if (delta % 6 == 0) {
                        recordButtonAnim.setProgress(progress);
                    }
                }
            });
            va.start();

        }

        /**
         * Called by ShortHandler when the bar reaches the screen width during a take; it switches
         * to the play controls and marks the take finished, and leaves isTouchThread, va and light
         * untouched.
         */
        private void stopRecord(){
            showPlayControls();
            mic1.setSelected(false);
            soundService.stopRecord();
            recordTimeThread.stop();
            shortThread.stop();
            Log.d("sounddata","action up");
            recording = false;
            isRecord=true;
            isOver=true;
        }

        /**
         * The casts must match the layout's view types; one_img is a RoundImageView, stored in an
         * ImageView field.
         */
        private void initView(View rootView) {
            mAdView = (AdView) rootView.findViewById(R.id.bottom_ad);
            play=(ImageView)rootView.findViewById(R.id.play_btn);
            one_choose=(ImageView)rootView.findViewById(R.id.one_choose);
            two_choose=(ImageView)rootView.findViewById(R.id.two_choose);
            three_choose=(ImageView)rootView.findViewById(R.id.three_choose);
            four_choose=(ImageView)rootView.findViewById(R.id.four_choose);
            five_choose=(ImageView)rootView.findViewById(R.id.five_choose);
            six_choose=(ImageView)rootView.findViewById(R.id.six_choose);
            seven_choose=(ImageView)rootView.findViewById(R.id.seven_choose);
            eight_choose=(ImageView)rootView.findViewById(R.id.eight_choose);
            nine_choose=(ImageView)rootView.findViewById(R.id.nine_choose);
            ten_choose=(ImageView)rootView.findViewById(R.id.ten_choose);
            eleven_choose=(ImageView)rootView.findViewById(R.id.eleven_choose);
            twelve_choose=(ImageView)rootView.findViewById(R.id.twelve_choose);
            none=(RoundImageView)rootView.findViewById(R.id.one_img);
            Male=(ImageView)rootView.findViewById(R.id.two_img);
            Female=(ImageView)rootView.findViewById(R.id.three_img);
            Alien=(ImageView)rootView.findViewById(R.id.four_img);
            HeavyMetal=(ImageView)rootView.findViewById(R.id.five_img);
            Autobot=(ImageView)rootView.findViewById(R.id.six_img);
            KidRobot=(ImageView)rootView.findViewById(R.id.seven_img);
            BrokenRobot=(ImageView)rootView.findViewById(R.id.eight_img);
            Hoarse=(ImageView)rootView.findViewById(R.id.nine_img);
            Valley=(ImageView)rootView.findViewById(R.id.ten_img);
            CrazyBot=(ImageView)rootView.findViewById(R.id.eleven_img);
            Squeeze=(ImageView)rootView.findViewById(R.id.twelve_img);
            mic=(ImageView)rootView.findViewById(R.id.mic);
            mic1=(ImageView)rootView.findViewById(R.id.mic1);
            mic2=(ImageView)rootView.findViewById(R.id.mic2);
            mic3=(ImageView)rootView.findViewById(R.id.mic3);
            light=(ImageView)rootView.findViewById(R.id.light);
            cancel=(ImageView)rootView.findViewById(R.id.cancel);
            record_short=(ImageView)rootView.findViewById(R.id.play_record_short);
            record_long=(ImageView)rootView.findViewById(R.id.play_record_long);
            recordView=(TextView)rootView.findViewById(R.id.recordTime);
            mMessengerButton = rootView.findViewById(R.id.play_send);
            // One LayoutParams object is kept and changed in place by ShortHandler and
            // showRecordControls; each change takes effect through setLayoutParams.
            params=record_short.getLayoutParams();
        }

        /**
         * Sets the bar step from the take's length so playback fills about the screen width, then
         * registers the callback that stops both counters and clears isPlaying when playback ends.
         */
        private void progressBar(){
            long timeLength=soundService.getTimeLength();
            // The cast applies before the division. For example, timeLength 3000 gives rec 30, and
            // on a 1080 px screen widthPerTick = 1080 / 26 = 41 px per tick during playback.
            int rec= (int) timeLength /100;
            widthPerTick=width/(rec -4);
            // Clearing isPlaying here makes the next play tap take the fresh-start path in
            // startPlay.
            soundService.setOnCompleteListener(new OnCompleteCallback() {
                @Override
                public void callback() {
                    recordTimeThread.stop();
                    shortThread.stop();
                    isPlaying=false;
                }
            });
        }

        /**
         * New Runnables are needed for each playback because a stopped one keeps stop set to true
         * and its loop would exit at once; play() is called before this, so the counters begin as
         * playback does.
         */
        private void progressBarStart(){
            shortThread=new ShortThread(shortHandler);
            playBarThread=new Thread(shortThread);
            recordTimeThread=new RecordTimeThread(recordHandler);
            timeThread=new Thread(recordTimeThread);
            playBarThread.start();
            timeThread.start();
        }

        /**
         * The first block leaves isPlaying false, so the second block never runs in the same call;
         * isPlaying becomes true only at the end.
         */
        private void startPlay() {
            if(!isPlaying){
                progressBar();
                soundService.play();
                progressBarStart();
            }
            // Restarting a running playback: pause() resets both counters to zero while the same
            // threads keep running, so the label and the bar start again from zero along with the
            // audio.
            if(isPlaying){
                soundService.pausePlay();
                shortThread.pause();
                recordTimeThread.pause();
                soundService.play();
                soundService.setPause();
            }
            isPlaying=true;
        }

        private void ViewSet() {
            // Matches the default, effect-free state, in which none's overlay is shown.
            lastChoose=one_choose;
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    { //选择女声后先判断女声文件是否生成
                        // The female effect has its own file, so play waits on isFemaleWriteOver
                        // for it and on isWriteOver for every other effect. While chosenFx is
                        // null, the service keeps its current effect.
                        if (lastChoose == three_choose) {
                            if (isFemaleWriteOver)// female voice file is ready
                            {
                                if (chosenFx != null) {
                                    soundService.setFX(chosenFx);
                                }
                                startPlay();
                            }
                        }else if (isWriteOver)
                        {
                            if (chosenFx != null) {
                                soundService.setFX(chosenFx);
                            }
                            startPlay();
                        }

                    }
                }
            });
            // Discards the take: both file flags and isRecord are cleared, so play and the effect
            // buttons do nothing until the next take's callbacks; the view returns to the record
            // controls, and an interstitial is shown if one has loaded.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isWriteOver=false;
                    isFemaleWriteOver=false;
                    soundService.stopPlay();
                    isRecord=false;
                    soundService.deleteOtherFile();
                    soundService.deleteAllData();
                    showRecordControls();
                    showInterstitial();
                }
            });
            // Every effect button follows the same steps: move the overlay, remember the effect
            // for the play button, and if a finished take's file is written, apply the effect and
            // play at once. Both sides of & are evaluated, but the result is the same as with &&.
            none.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    lightChoose(one_choose);
                    chosenFx =Configuration.AvailableFx.Basic;
                    if (isRecord&isWriteOver){
                        soundService.setFX(Configuration.AvailableFx.Basic);
                        startPlay();
                    }

                }
            });
            Male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lightChoose(two_choose);
                    chosenFx =Configuration.AvailableFx.LowPitchShift;
                    if (isRecord&isWriteOver){
                        soundService.setFX(Configuration.AvailableFx.LowPitchShift);
                        startPlay();
                    }

                }
            });
            Female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lightChoose(three_choose);
                    chosenFx = Configuration.AvailableFx.Female;
                    // Female checks isFemaleWriteOver, because its output is written separately
                    // from the other effects.
                    if (isRecord&isFemaleWriteOver) {
                        soundService.setFX(Configuration.AvailableFx.Female);
                        startPlay();
                    }

                }

            });
            Alien.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lightChoose(four_choose);
                    chosenFx = Configuration.AvailableFx.Alien;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }
                }
            });
            HeavyMetal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lightChoose(five_choose);
                    chosenFx = Configuration.AvailableFx.HeavyMetal;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }

                }
            });
            Autobot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    lightChoose(six_choose);
                    chosenFx =Configuration.AvailableFx.Autobot;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }
                }
            });
            KidRobot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    lightChoose(seven_choose);
                    chosenFx =Configuration.AvailableFx.KidRobot;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }

                }

            });
            BrokenRobot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    lightChoose(eight_choose);
                    chosenFx =Configuration.AvailableFx.BrokenRobot;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }

                }

            });
            Hoarse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lightChoose(nine_choose);
                    chosenFx =Configuration.AvailableFx.Hoarse;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }
                }

            });
            Valley.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    lightChoose(ten_choose);
                    chosenFx =Configuration.AvailableFx.Valley;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }
                }

            });
            CrazyBot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    lightChoose(eleven_choose);
                    chosenFx =Configuration.AvailableFx.CrazyBot;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }

                }

            });
            Squeeze.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    lightChoose(twelve_choose);
                    chosenFx = Configuration.AvailableFx.Squeeze;
                    if (isRecord&isWriteOver) {
                        soundService.setFX(chosenFx);
                        startPlay();
                    }
                }

            });

            mMessengerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts the take to MP3 first; the actual share happens in the conversion
                    // callback.
                    onMessengerButtonClicked();
                }
            });
        }


        /**
         * Swaps the mic views for play, cancel and send; the bar width is left as the counters set
         * it.
         */
        private void showPlayControls(){
            mMessengerButton.setVisibility(View.VISIBLE);
            mic.setVisibility(View.INVISIBLE);
            mic1.setVisibility(View.INVISIBLE);
            mic2.setVisibility(View.INVISIBLE);
            mic3.setVisibility(View.INVISIBLE);
            play.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }
        /**
         * The reverse of showPlayControls, which also collapses the bar to width 0 and resets the
         * label so the next take starts clean.
         */
        private void showRecordControls(){
            mMessengerButton.setVisibility(View.INVISIBLE);
            mic.setVisibility(View.VISIBLE);
            mic1.setVisibility(View.VISIBLE);
            mic2.setVisibility(View.VISIBLE);
            mic3.setVisibility(View.VISIBLE);
            play.setVisibility(View.INVISIBLE);
            params.width=0;
            record_short.setLayoutParams(params);
            recordView.setText("0s");
            recordView.setVisibility(View.INVISIBLE);
            cancel.setVisibility(View.INVISIBLE);
        }
        /**
         * Hides the previous overlay before showing the new one, so among the overlays this method
         * controls only iv stays visible.
         */
        private void lightChoose(ImageView iv){
            if(lastChoose!=null){
                lastChoose.setVisibility(View.INVISIBLE);
            }
            iv.setVisibility(View.VISIBLE);
            lastChoose=iv;
        }

        public void onMessengerButtonClicked() {
            soundService.setMp3DoneCallback(new OnCompleteCallback(){
                @Override
                public void callback(){
                    String path=soundService.getFilePath();
                    Log.d("sounddata","send"+path);
                    ShareToMessengerParams shareToMessengerParams =
                            ShareToMessengerParams.newBuilder(Uri.parse("file://" + path), "audio/mpeg")
                                    .build();
                    MessengerUtils.shareToMessenger(
                            getActivity(), REQUEST_CODE_SHARE_TO_MESSENGER, shareToMessengerParams);
                }});
            soundService.toMp3File();
        }

        @Override
        public void onPause() {
            // The banner is paused before super.onPause and resumed after super.onResume, so it
            // runs only while the fragment is active.
            if (mAdView != null) {
                mAdView.pause();
            }
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mAdView != null) {
                mAdView.resume();
            }
        }

        @Override
        public void onDestroy() {
            if (mAdView != null) {
                mAdView.destroy();
            }
            // A finished take that was never cancelled has its playback stopped and its files and
            // data deleted when the fragment is destroyed.
            if (isRecord){
                isWriteOver=false;
                isFemaleWriteOver=false;
                soundService.stopPlay();
                isRecord=false;
                soundService.deleteOtherFile();
                soundService.deleteAllData();
            }
            super.onDestroy();
        }
        /**
         * Every 100 ms, time grows by one and is posted as what 2, so arg1 counts tenths of a
         * second; pause() resets the count without stopping the loop.
         */
        class RecordTimeThread implements Runnable{
            Message msg;
            int time = 0;
            boolean stop = false;
            Handler handler;
            public RecordTimeThread(Handler handler){
                this.handler=handler;
            }
            public void stop(){
                stop = true;
            }
            public void pause(){
                time = 0;
            }
            @Override
            public void run() {

                // stop is checked only between sleeps, so one more tick can be posted up to 100 ms
                // after stop().
                while (!stop) {
                    try {
                        Thread.sleep(100);
                        time++;
                        msg = handler.obtainMessage();
                        msg.arg1 = time;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        /**
         * Turns arg1 into seconds: for example, arg1 25 becomes 25 / 10f = 2.5 and the label shows
         * "2.5s".
         */
        class RecordTimeHandler extends Handler {
            float recordTime = 0;
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    try {
                        switch (msg.what) {
                            case 1:
                                recordView.setText("0s");
                                break;
                            case 2:
                                recordTime = (msg.arg1) / 10f;
                                recordView.setText(recordTime + "s");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /**
         * Grows the bar by widthPerTick pixels every 100 ms and sends the new width as what 1. pause()
         * restarts from width 0.
         */
        class ShortThread implements Runnable{
            /**
             * paramsWidth is the bar width in pixels; it accumulates widthPerTick on each tick and
             * is sent as arg1.
             */
            Message msg;int paramsWidth=0;
            boolean stop =false;
            Handler handler;
            public ShortThread(Handler handler){
                this.handler=handler;
            }
            /**
             * The 200 ms sleep runs on the calling thread; it lets a tick already under way (at
             * most 100 ms away) be queued before the what 2 reset, so the bar ends at width 0.
             */
            public void stop(){
                stop=true;

                try {
                    Thread.sleep(200);
                    msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            public void pause(){
                paramsWidth = 0;
            }
            @Override
            public void run() {
                while (!stop) {
                    try {
                        Thread.sleep(100);
                        paramsWidth=paramsWidth+widthPerTick;
                        msg = handler.obtainMessage();
                        msg.arg1 = paramsWidth;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        /**
         * what 1 applies the width the runnable sent; what 2 collapses the bar.
         */
        class ShortHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case 1:
                            params.width = msg.arg1;
                            record_short.setLayoutParams(params);
                            // While playing, recording is false, so a bar wider than the screen
                            // does not stop anything; during a take, reaching the width ends it
                            // through stopRecord.
                            if (msg.arg1 >= width) {
                                if (recording) {// stop only while still recording
                                    stopRecord();
                                }
                            }
                            break;
                        case 2:
                            params.width = 0;
                            record_short.setLayoutParams(params);
                            break;
                        default:
                            break;
                    }
                    }
                }
            }

        /**
         * Posts what 1 every 500 ms until stop is called. A new instance is made for each take.
         */
        class IsTouchThread implements Runnable{
            Message msg;
            boolean stop =false;
            Handler handler;
            public IsTouchThread(Handler handler){
                this.handler=handler;
            }
            public void stop(){
                stop=true;
            }
            @Override
            public void run() {
                // Like RecordTimeThread, a stop during the sleep lets one more tick through.
                while (!stop) {
                    try {
                        Thread.sleep(500);
                        msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        /**
         * On each 500 ms tick, checks the stored event; if its action is ACTION_CANCEL, the take
         * ends exactly as on a normal release, and otherwise the tick does nothing.
         */
        class IsTouchHandler extends Handler {
            MotionEvent action;
            public IsTouchHandler(MotionEvent action){
                this.action=action;
            }
            @Override
            public void handleMessage(Message msg) {
                if (action.getAction() == MotionEvent.ACTION_CANCEL) {
                    isTouchThread.stop();
                    recordTimeThread.stop();
                    shortThread.stop();
                    showPlayControls();
                    mic1.setSelected(false);
                    soundService.stopRecord();
                    Log.d("sounddata", "action up");
                    recording = false;
                    isRecord = true;
                    isOver = true;
                    va.end();
                    va.removeAllUpdateListeners();
                    light.setVisibility(View.INVISIBLE);
                    recordTimeThread.stop();
                    shortThread.stop();
                }
            }
        }

        /**
         * Posts what 1 every 100 ms with arg1 running from 0 to 100, which is 101 messages over
         * about ten seconds, and then its loop ends.
         */
        class ProgressThread implements Runnable{
            Message msg;
            boolean stop =false;int i=0;
            Handler handler;
            public ProgressThread(Handler handler){
                this.handler=handler;
            }
            @Override
            public void run() {
                while (i<=100) {
                    try {
                        Thread.sleep(100);
                        msg = handler.obtainMessage();
                        msg.arg1 = i;
                        i++;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        /**
         * Drops every message: the switch has only a default branch.
         */
        class ProgressHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        default:
                            break;
                    }
                }
            }
        }
    }

}
