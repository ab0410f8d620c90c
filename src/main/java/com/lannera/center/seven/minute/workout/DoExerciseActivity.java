/*
 * Runs one workout plan on screen: an opening rest preview, then for each exercise either a timed
 * segment (a spoken countdown, then a per-second progress timer) or a reps card that waits for the
 * next button, with a rest screen between exercises, and finally a completion screen that collects
 * weight, height, birth year and sex. goNextExercise is the step function called by the prepare
 * and exercise timers and by the next button; it chooses between starting the exercise, showing
 * the next rest, or completing, based on currentIndex and exerciseShown. All phases share one
 * Timer field and the elapsedMs and durationMs counters, ticking every 500 ms. The running flag
 * gates progress, and paused, set by the lifecycle, mutes cues. Weight, calorie and
 * workout-duration records are written through PreferenceHelper and EventStore when the user saves
 * or leaves.
 */
package com.lannera.center.seven.minute.workout;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannera.center.seven.minute.workout.adapter.PrepareAdapter;
import com.lannera.center.seven.minute.workout.billing.AdManager;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.EventStore;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.model.ExerciseDetail;
import com.lannera.center.seven.minute.workout.model.ExerciseGroup;
import com.lannera.center.seven.minute.workout.model.ExerciseItem;
import com.lannera.center.seven.minute.workout.model.WeightRecord;
import com.lannera.center.seven.minute.workout.model.WorkoutStats;
import com.lannera.center.seven.minute.workout.widget.custom.BMIView;
import com.lannera.center.seven.minute.workout.widget.custom.CustomVideoView;
import com.lannera.center.seven.minute.workout.widget.custom.SegmentedProgressView;
import com.gc.materialdesign.views.AutoHideButtonFloat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DoExerciseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Full-screen "get ready" overlay shown only during the spoken countdown before a timed
     * exercise; countdownText holds its seconds label.
     */
    View countdownView;
    TextView countdownText;
    private LinearLayout rootView;
    private View pauseButton;
    /**
     * The single Timer shared by the prepare, countdown and exercise phases. Each phase cancels or
     * replaces it, so at most one phase's ticks drive elapsedMs at a time.
     */
    Timer timer;
    /**
     * Milliseconds elapsed in the current phase, stepped by 500 on each timer tick and reset to 0
     * at each phase start. It is written from the timer thread in the countdown and exercise
     * timers, and from the UI thread in the prepare timer.
     */
    int elapsedMs;
    /**
     * Length of the current phase in ms: rest time for prepare phases, reps × 1000 for timed
     * exercises.
     */
    private int durationMs;
    /**
     * False while the current index is in its rest or preview phase, and true once its exercise
     * card is on screen. goNextExercise reads it to decide whether to start the exercise or move
     * to the next index.
     */
    private boolean exerciseShown = false;
    private SegmentedProgressView progressView;
    private CustomVideoView videoView;
    TextToSpeech tts;

    /**
     * Set by the first back press, which arms the second press to exit, and also by the completion
     * screen. Once true, the instruction menu item is hidden.
     */
    private boolean finished = false;
    /**
     * True once the completion screen is shown. It stops taps from toggling pause or advancing,
     * and makes onPause leave state alone.
     */
    private boolean completed = false;
    /**
     * True when TTS accepted the device locale, so speech uses localized string resources instead
     * of the English literals.
     */
    private boolean ttsLocalized = false;
    /**
     * True while a screen transition or pause-overlay animation runs; onClick drops every tap
     * while it is set.
     */
    private boolean animating = false;
    private AutoHideButtonFloat nextButton;

    private BMIView bmiView;
    private EditText weightInput;
    private View previewView;
    /**
     * Timestamp of the first recorded weigh-in, or 0 if none. Only days after it are back-filled
     * with initialWeight.
     */
    private long initDay = 0;
    private int birthYear;
    private Handler bmiHandler;
    private Handler kcalHandler;
    private float weight;
    /**
     * Weight at launch, kept apart from weight, which the completion screen edits. It fills empty
     * earlier days of the current month in saveWorkoutProgress.
     */
    private float initialWeight;
    private float height;
    /**
     * Counts finished exercises: one per rest phase and one for the completion screen. A workout
     * event is stored only if it is above 0, so leaving during the opening preview records
     * nothing.
     */
    private int completedCount = 0;
    private TextView titleView;
    private long startTime;
    private long endTime = 0;
    MediaPlayer endSoundPlayer;
    private MediaPlayer startSoundPlayer;
    boolean soundOn;
    private boolean voiceOn;
    /**
     * Index into exercises of the exercise being previewed, rested before or performed. It reaches
     * exercises.size() only when the workout ends.
     */
    private int currentIndex = 0;
    /**
     * Whether the timers advance. Prepare and exercise ticks return early while it is false, so
     * toggling it freezes progress in place; applyPauseState mirrors it in the UI.
     */
    private boolean running = false;
    /**
     * Chooses what the prepare timer speaks: the "ready" text for the opening preview (false) or
     * the rest text after the first exercise has started (true).
     */
    private boolean prepareIsRest = false;
    private AdManager adManager;
    private ArrayList<ExerciseItem> exercises;
    private ExerciseGroup workoutPlan;
    /**
     * Lifecycle flag (true between onPause and onResume). It silences the countdown speech and end
     * sound while the activity is in the background.
     */
    boolean paused = false;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        AppUtils.applyLanguage(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, for example while reading the plan or binding views, ends
        // the activity instead of leaving a half-built screen.
        try {
            AppUtils.applyLanguage(this);
            if (PreferenceHelper.isKeepScreenOn(this))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.activity_do_exercise);
            initToolbar();
            initViews();
            loadWorkoutPlan();
            initTextToSpeech();
            showFirstPreview(rootView);
            // The opening preview runs as a rest-length prepare phase for exercise 0; when it
            // ends, goNextExercise starts that exercise.
            startPrepareTimer();
        } catch (Exception ex) {
            finish();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Reads Toolbar's private mTitleTextView by reflection to turn the title into a looping
        // marquee. If the field is absent, titleView stays null and setToolbarTitle only sets the
        // activity title.
        Field titleField = null;
        try {
            titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            titleView = (TextView) titleField.get(toolbar);
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setFocusable(true);
            titleView.setFocusableInTouchMode(true);
            titleView.requestFocus();
            titleView.setSingleLine(true);
            titleView.setSelected(true);
            titleView.setMarqueeRepeatLimit(-1);
        } catch (NoSuchFieldException|IllegalAccessException ignore) {
        }
        this.setToolbarTitle(getString(R.string.wk_text_ready));
    }

    /**
     * Loads the stored body data, creates the two media players and the two Handlers used for
     * debounced BMI and kcal updates, and binds the views of the initial layout. It must run
     * before showFirstPreview, which uses rootView.
     */
    private void initViews() {
        bmiHandler = new Handler();
        kcalHandler = new Handler();
        weight = PreferenceHelper.getFloatPref(this, "m_weight");
        height = PreferenceHelper.getFloatPref(this, "m_height");
        initDay = PreferenceHelper.getLongPref(this, "init_day");
        // Birth year is stored as a long preference and narrowed here; 0 means unknown, and the
        // kcal display needs a value above 1000.
        birthYear = (int) PreferenceHelper.getLongPref(this, "date_birth");
        initialWeight = weight;
        startTime = System.currentTimeMillis();
        adManager = AdManager.getInstance(getApplicationContext());
        // The initial running value comes from the "show_ads" extra (default true), and
        // showFirstPreview copies it into the video's shouldPlay flag.
        running = getIntent().getBooleanExtra("show_ads", true);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        endSoundPlayer = AppUtils.createMediaPlayer(getBaseContext(), "coi");
        startSoundPlayer = AppUtils.createMediaPlayer(getBaseContext(), "ting");
        soundOn = PreferenceHelper.isSoundControlOn(this);
        voiceOn = PreferenceHelper.isTtsControlOn(this);
        nextButton = (AutoHideButtonFloat) this.findViewById(R.id.btnNext);
        startTime = System.currentTimeMillis();
        countdownView = findViewById(R.id.count_downt_timer);
        countdownText = (TextView) findViewById(R.id.count_downt_timer_text);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/countdown.ttf");
        countdownText.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        nextButton.setDrawableIcon(getResources().getDrawable(R.mipmap.ic_arrow_next_white));
        nextButton.setAlpha(0.8f);
        // Tablets get a slower ripple speed (13) than phones (18) on the next button.
        if (AppUtils.isTablet(this)) {
            nextButton.setRippleSpeed(13);
        } else {
            nextButton.setRippleSpeed(18);
        }

        previewView = this.findViewById(R.id.preview);
    }

    private void loadWorkoutPlan() {
        // The plan is looked up by the "object" extra (default 0) in the static
        // ListWorkOutActivity.workoutGroups list; exercises aliases that plan's list, so both
        // names see the same items.
        int position = getIntent().getIntExtra("object", 0);
        workoutPlan = ListWorkOutActivity.workoutGroups.get(position);
        exercises = workoutPlan.getExercises();
    }

    /**
     * Configures the layout already present in rootView as the opening preview of exercise 0. The
     * segmented timer gets one segment per rest second, e.g. a rest time of 10 gives durationMs
     * 10000 and 10 segments.
     */
    private void showFirstPreview(View view) {
        elapsedMs = 0;
        pauseButton = view.findViewById(R.id.btnPause);

        videoView = (CustomVideoView) view.findViewById(R.id.imageContent);
        progressView = (SegmentedProgressView) view.findViewById(R.id.timer);
        durationMs = PreferenceHelper.getRestTime(this) * 1000;
        int totalSeconds = durationMs / 1000;
        progressView.setSegmentsNumber(totalSeconds);
        videoView.setVideoIndex(exercises.get(currentIndex).getDetail().getVideoIndex());
        videoView.shouldPlay = running;
        ((TextView) view.findViewById(R.id.next_exercise_title)).setText(AppUtils.getStringByName(this, exercises.get(currentIndex).getDetail().getNameKey()));
        // Passing false shows or hides the pause overlay immediately to match running, without an
        // animation.
        applyPauseState(false);
    }

    /**
     * Uses the app-wide TextToSpeech from AppUtils. When it is null, every speak call below is
     * skipped because each one checks tts first.
     */
    private void initTextToSpeech() {
        tts = AppUtils.tts;
        if (tts == null) {
            return;
        }
        // Any result other than LANG_NOT_SUPPORTED counts as usable, so the device locale is
        // chosen and the localized speech strings are used; otherwise speech falls back to English
        // literals.
        int ttsResult = tts.isLanguageAvailable(Locale.getDefault());
        if (ttsResult != TextToSpeech.LANG_NOT_SUPPORTED) {
            tts.setLanguage(Locale.getDefault());
            ttsLocalized = true;
        } else {
            tts.setLanguage(Locale.ENGLISH);
        }
    }

    /**
     * Runs the spoken countdown before a timed exercise and then hands off to startExerciseTimer.
     * The overlay fades in first, and only when that animation ends does the ticking start.
     */
    private void startCountdownTimer() {
        countdownView.setVisibility(View.VISIBLE);
        elapsedMs = 0;
        running = true;
        // Replaces whatever timer is running, so the countdown never overlaps a previous phase.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The countdown is a whole number of seconds, so 500 ms steps land exactly on countdownMs.
        // For example, 3 s gives 3000.
        final int countdownMs = PreferenceHelper.getCountdownTime(this) * 1000;
        // The label shows whole seconds.
        countdownText.setText("" + countdownMs / 1000);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ticks every 500 ms after a 100 ms delay. Unlike the other timers it does not
                // consult running; only the speech and the end sound check paused.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (elapsedMs % 1000 == 0) {
                            // On each whole second it speaks and shows the seconds left. With
                            // countdownMs 3000, elapsed 0, 1000 and 2000 give "3", "2" and "1".
                            final int secondsLeft = Math.abs(elapsedMs - countdownMs) / 1000;
                            if (!paused && tts != null)
                                tts.speak("" + secondsLeft, TextToSpeech.QUEUE_FLUSH, null);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    countdownText.setText("" + secondsLeft);
                                }
                            });
                        }

                        elapsedMs += 500;
                        // The tick that brings elapsedMs to countdownMs plays the end sound and
                        // switches to the exercise timer. With 3000 this is the sixth tick. The UI
                        // work is posted with runOnUiThread because TimerTask runs on a background
                        // thread.
                        if (elapsedMs == countdownMs) {
                            if (soundOn && !paused && endSoundPlayer != null) {
                                endSoundPlayer.start();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    countdownView.setVisibility(View.INVISIBLE);
                                    startExerciseTimer();
                                }
                            });
                        }
                    }
                }, 100, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        countdownView.clearAnimation();
        countdownView.startAnimation(animation);
    }

    /**
     * Drives a timed exercise: durationMs becomes reps × 1000, so reps count seconds here. It
     * ticks every 500 ms, updates the progress view each second, speaks the name at the start and
     * "half time" midway, and advances one tick after the end.
     */
    final void startExerciseTimer() {
        // If the activity is in the background, running is left unchanged so the exercise does not
        // resume on its own.
        if (!paused) {
            running = true;
            applyPauseState(false);
        }
        videoView.shouldPlay = running;
        elapsedMs = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        ExerciseItem ex = workoutPlan.getExercises().get(currentIndex);
        durationMs = ex.getReps() * 1000;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // While paused by a tap or by onPause, ticks are ignored and elapsedMs stays put,
                // so the exercise resumes where it stopped.
                if (!running) {
                    return;
                }

                if (voiceOn && elapsedMs == 0 && tts != null) {
                    tts.speak(getExerciseSpeech(), TextToSpeech.QUEUE_FLUSH, null);
                }
                elapsedMs += 500;
                // Plays the second sound exactly when the time is up. With reps 30 that is at
                // elapsedMs 30000.
                if (elapsedMs == durationMs && soundOn && startSoundPlayer != null) {
                    startSoundPlayer.start();
                }

                if (elapsedMs % 1000 == 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Shows seconds remaining: with durationMs 30000 and elapsedMs 12000
                            // it sets 18.
                            progressView.setProgress(Math.abs(elapsedMs - durationMs) / 1000, true);
                        }
                    });

                // durationMs is reps × 1000, so its half (reps × 500) is always a multiple of 500
                // and is reached exactly, e.g. at 15000 for 30 reps.
                if (elapsedMs == durationMs / 2 && voiceOn && tts != null) {
                    final String sHalf = ttsLocalized ? getString(R.string.wk_half_time) : "Half the time";
                    tts.speak(sHalf, TextToSpeech.QUEUE_FLUSH, null);
                }
                // Advancing one extra tick (500 ms) after the end lets the final progress update
                // and sound play first; with 30 reps this happens at 30500.
                if (elapsedMs == durationMs + 500) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            goNextExercise();
                        }
                    });
                }
            }
        }, 0, 500);

        // Clears the flag that startExercise set when its transition began, so taps work again
        // once the timer is running.
        animating = false;
    }

    /**
     * Single transition step. The sequence for three exercises is preview 0 → exercise 0 → rest 1
     * → exercise 1 → rest 2 → exercise 2 → completion; no rest follows the last exercise.
     */
    private void goNextExercise() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Any current timer is already cancelled above, so the next phase starts with a fresh one.
        if (currentIndex < exercises.size()) {
            // A preview or rest just ended, so the same index now gets its exercise card.
            if (!exerciseShown) {
                startExercise();
                return;
            }

            // An exercise just ended: move to the next index and show its rest, or fall through to
            // completion once the index reaches the list size.
            currentIndex++;
            if (currentIndex < exercises.size()) {
                showRestPhase();
                return;
            }
        }

        completeWorkout();
    }

    /**
     * Shows the exercise at currentIndex with a fade-in. From this point on, prepare phases speak
     * the rest text. Timed exercises start their countdown when the fade ends; reps exercises just
     * play and wait for the next button, with no timer.
     */
    private void startExercise() {
        elapsedMs = 0;
        exerciseShown = true;
        running = true;
        prepareIsRest = true;
        // Holds the configured exercise time for now; timed exercises overwrite it with reps ×
        // 1000 in startExerciseTimer.
        durationMs = PreferenceHelper.getExerciseTime(this) * 1000;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        previewView.setVisibility(View.VISIBLE);
        final ExerciseItem item = exercises.get(currentIndex);
        final ExerciseDetail exercise = exercises.get(currentIndex).getDetail();
        View view;
        setToolbarTitle(getString(R.string.exercise) + " " + String.format(getString(R.string.title_one_of), currentIndex + 1, exercises.size()));
        // Exercises whose unit is "s" are timed: a countdown, then the segmented timer, and
        // a tap anywhere on the root toggles pause. Other exercises show reps and bullets and wait
        // for the next button; there, taps on the video toggle pause.
        if (item.getDetail().getUnit().equals("s")) {
            // For timed exercises a tap anywhere on the root toggles pause; onClick ignores it
            // while animating.
            rootView.setOnClickListener(this);
            view = getLayoutInflater().inflate(R.layout.content_countdown_exercise_layout, null);
            pauseButton = view.findViewById(R.id.btnPause);

            videoView = (CustomVideoView) view.findViewById(R.id.imageContent);
            progressView = (SegmentedProgressView) view.findViewById(R.id.timer);
            videoView.setVideoIndex(exercise.getVideoIndex());
            // One segment per second of the timed exercise, matching the per-second progress
            // updates.
            progressView.setSegmentsNumber(item.getReps());
            TextView txtTitle = (TextView) view.findViewById(R.id.title_exercise);
            txtTitle.setText(AppUtils.getStringByName(this, exercise.getNameKey()));
        } else {
            rootView.setOnClickListener(null);
            // Reps exercises pick the taller 2:1 layout on tall phones via getExerciseLayoutId.
            view = getLayoutInflater().inflate(getExerciseLayoutId(), null);
            pauseButton = view.findViewById(R.id.btnPause);

            videoView = (CustomVideoView) view.findViewById(R.id.imageContent);
            videoView.setOnClickListener(this);
            TextView txtTitle = (TextView) view.findViewById(R.id.title_exercise);
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.getStringByName(this, item.getDetail().getNameKey()));
            sb.append(" x ");
            sb.append(item.getReps());
            txtTitle.setText(sb.toString());
            TextView content = (TextView) view.findViewById(R.id.txt_content);
            String[] bullets = AppUtils.getStringArrayByName(this, item.getDetail().getBulletsKey());
            sb = new StringBuilder();
            // Joins the bullet strings as "• " lines separated by newlines, e.g. {"A","B"} becomes
            // "• A\n• B".
            for (int i = 0; i < bullets.length; i++) {
                sb.append("• " + bullets[i]);
                if (i < bullets.length - 1)
                    sb.append("\n");
            }
            content.setText(sb.toString());
            try {
                // On phones the video's parent is resized to the screen width minus twice the
                // margin, so its height matches the available width; layout errors are ignored.
                if (!AppUtils.isTablet(this)) {
                    View fv = (View) videoView.getParent();
                    ViewGroup.LayoutParams params = fv.getLayoutParams();
                    params.height = AppUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.do_exersice_repeat_margin) * 2;
                    fv.setLayoutParams(params);
                }
            } catch (Exception ignore) {
            }
        }

        videoView.setVideoIndex(exercise.getVideoIndex());
        nextButton.setDrawableIcon(getResources().getDrawable(R.mipmap.ic_approved));
        Animation animation = AnimationUtils.loadAnimation(DoExerciseActivity.this, R.anim.alpha_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The old screen is replaced when the fade starts. animating stays true until the
                // exercise's timer or speech has started.
                rootView.removeAllViews();
                rootView.addView(view);
                previewView.setVisibility(View.GONE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reps exercises start playing and announce themselves here, since no timer will
                // do it; timed ones leave speech to the countdown and the exercise timer.
                if (!item.getDetail().getUnit().equals("s")) {
                    videoView.shouldPlay = true;
                    if (voiceOn && tts != null) {
                        tts.speak(getExerciseSpeech(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                    animating = false;
                } else {
                    startCountdownTimer();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.clearAnimation();
        rootView.startAnimation(animation);
    }

    /**
     * Spoken during the opening preview: localized "ready… next… name", or English literals with
     * the exercise title when the locale was not accepted.
     */
    private String getReadySpeech() {
        final ExerciseDetail exercise = exercises.get(currentIndex).getDetail();
        return ttsLocalized ? getString(R.string.wk_ready_txt) + "    " + getString(R.string.next) + "    " + AppUtils.getStringByName(this, exercise.getNameKey()) : "Ready to go!    Next    " + exercise.getTitle();
    }

    private void resumeRunning() {
        running = true;
    }

    /**
     * Spoken when an exercise begins; the localized prefix is joined directly to the exercise
     * name.
     */
    private String getExerciseSpeech() {
        final ExerciseDetail ex = exercises.get(currentIndex).getDetail();
        return ttsLocalized ? getString(R.string.wk_do_exercise_text) + AppUtils.getStringByName(this, ex.getNameKey()) : "Do the exercise " + ex.getTitle();
    }

    /**
     * Syncs the pause overlay, progress view and video with running. When animated, the overlay
     * fades, animating blocks taps, and the overlay is hidden only after the fade-out; otherwise
     * it is hidden or shown at once and the loaded animation goes unused.
     */
    private void applyPauseState(final boolean animated) {
        View btnNext = this.findViewById(R.id.btnNext);
        Animation animation;
        if (running) {
            // When not animated, the overlay is hidden right away; when animated, it is hidden at
            // the end of the fade-out instead.
            if (!animated)
                pauseButton.setVisibility(View.GONE);
            animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
            if (progressView != null)
                progressView.setPaused(false, animated);
            if (videoView != null)
                videoView.resumePlayback();
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
            pauseButton.setVisibility(View.VISIBLE);
            if (progressView != null)
                progressView.setPaused(true, animated);
            if (videoView != null)
                videoView.pausePlayback();
        }
        if (animated) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checks running again at the end, since a resume must hide the overlay once
                    // the fade-out finishes.
                    if (running)
                        pauseButton.setVisibility(View.GONE);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            pauseButton.clearAnimation();
            pauseButton.startAnimation(animation);
        }

    }

    /**
     * Tall, non-tablet screens (see isLargeScreen) get the 2:1 variant of the reps layout.
     */
    private int getExerciseLayoutId() {
        return isLargeScreen() ? R.layout.content_repeat_exercise_ratio_2_1 : R.layout.content_repeat_exercise;
    }

    private int getPrepareLayoutId() {
        return isLargeScreen() ? R.layout.content_prepare_exercise_ratio_2_1 : R.layout.content_prepare_exercise;
    }

    /**
     * Spoken during each rest phase, naming the upcoming exercise at currentIndex, which was
     * already incremented.
     */
    private String getRestSpeech() {
        final ExerciseDetail exercise = exercises.get(currentIndex).getDetail();
        return ttsLocalized ? getString(R.string.wk_take_a_rest_text) + "    " + getString(R.string.next) + "    " + AppUtils.getStringByName(this, exercise.getNameKey()) : "Take a rest    Next    " + exercise.getTitle();
    }

    /**
     * Shows the rest screen before exercise currentIndex: a list of all exercises with the current
     * one selected, the upcoming video, and a prepare timer of rest length. It always resumes
     * running, so a pause made during the previous exercise does not carry over.
     */
    private void showRestPhase() {
        resumeRunning();
        // Each rest screen marks one more finished exercise; see completedCount.
        completedCount++;
        // Clearing this makes the next goNextExercise start this index's exercise instead of
        // skipping past it.
        exerciseShown = false;
        previewView.setVisibility(View.VISIBLE);
        final View view = getLayoutInflater().inflate(getPrepareLayoutId(), null);
        setToolbarTitle(getString(R.string.rest));
        nextButton.setDrawableIcon(getResources().getDrawable(R.mipmap.ic_arrow_next_white));
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new PrepareAdapter(this, workoutPlan.getExercises(), currentIndex));
        if (AppUtils.isTablet(this)) {
            // On tablets, plans with more than 13 exercises get the list height capped to a fixed
            // dimension.
            if (workoutPlan.getExercises().size() > 13) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.listview_prepare_max_height);
                listView.setLayoutParams(layoutParams);
            }
        }
        pauseButton = view.findViewById(R.id.btnPause);

        videoView = (CustomVideoView) view.findViewById(R.id.imageContent);
        videoView.setVideoIndex(workoutPlan.getExercises().get(currentIndex).getDetail().getVideoIndex());
        listView.setSelection(currentIndex);

        Animation animation = AnimationUtils.loadAnimation(DoExerciseActivity.this, R.anim.alpha_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootView.removeAllViews();
                rootView.addView(view);
                previewView.setVisibility(View.GONE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (voiceOn && tts != null)
                    tts.speak(getRestSpeech(), TextToSpeech.QUEUE_FLUSH, null);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        videoView.setOnClickListener(this);
        // During rest only the video toggles pause; root taps are disabled here.
        rootView.setOnClickListener(null);
        rootView.clearAnimation();
        rootView.startAnimation(animation);
        // goNextExercise has already cancelled the old timer, so startPrepareTimer can install a
        // new one without overlap.
        elapsedMs = 0;
        durationMs = PreferenceHelper.getRestTime(this) * 1000;
        startPrepareTimer();
    }

    /**
     * Timer for the preview and rest phases: 500 ms ticks after a 100 ms delay, with all work done
     * on the UI thread. It speaks at 500 ms, counts down 3-2-1, plays the end sound at durationMs
     * and advances at durationMs + 500. It expects any earlier timer to be cancelled already.
     */
    private void startPrepareTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Paused phases skip the tick before touching elapsedMs, so rest time freezes
                // while paused.
                if (!running) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        elapsedMs += 500;
                        if (elapsedMs % 1000 == 0) {
                            progressView.setProgress(Math.abs(elapsedMs - durationMs) / 1000, true);
                        }

                        if (tts != null) {
                            if (elapsedMs == 500 && voiceOn) {
                                // Speaks on the first tick only. Before any exercise it speaks the
                                // ready text; after that, the rest text.
                                tts.speak(prepareIsRest ? getRestSpeech() : getReadySpeech(), TextToSpeech.QUEUE_FLUSH, null);
                            }

                            // Cues fall at fixed offsets before the end. With a 10 s rest, "3"
                            // comes at 7000, "2" at 8000, "1" at 9000, the sound at 10000 and the
                            // advance at 10500.
                            if (elapsedMs == durationMs - 3000 && voiceOn) {
                                tts.speak("3", TextToSpeech.QUEUE_FLUSH, null);
                            }
                            if (elapsedMs == durationMs - 2000 && voiceOn) {
                                tts.speak("2", TextToSpeech.QUEUE_FLUSH, null);
                            }
                            if (elapsedMs == durationMs - 1000 && voiceOn) {
                                tts.speak("1", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                        if (elapsedMs == durationMs && soundOn && endSoundPlayer != null) {
                            endSoundPlayer.start();
                        }
                        if (elapsedMs == durationMs + 500) {
                            goNextExercise();
                        }
                    }
                });
            }
        }, 100, 500);
    }

    /**
     * A tall phone means a height/width ratio of at least 1.9, not a tablet, and a height above
     * 2000 px. For example, 1080×2220 gives 2.06 and qualifies; 1080×1920 gives 1.78 and does not.
     */
    private boolean isLargeScreen() {
        int height = AppUtils.getScreenHeight(this);
        int width = AppUtils.getScreenWidth(this);
        float ratio = height / (float) width;
        return ratio >= 1.9 && !AppUtils.isTablet(this) && height > 2000;
    }

    /**
     * Stores the new weight and its running min/max, then, on a background thread, writes it into
     * the per-day weight list and appends a workout event with duration and calories. It is called
     * on save from the completion screen and on the confirmed back press.
     */
    private void saveWorkoutProgress(float curWeight) {
        final Calendar calendar = Calendar.getInstance();
        PreferenceHelper.setFloatPref(this, "m_weight", curWeight);
        final float minW = PreferenceHelper.getFloatPref(this, "min_weight");
        final float maxW = PreferenceHelper.getFloatPref(this, "max_weight");
        // A minimum of 0 means none stored yet, so the first weight always becomes the minimum.
        if (curWeight < minW || minW == 0) {
            PreferenceHelper.setFloatPref(this, "min_weight", curWeight);
        }
        // The first weigh-in date is set only once, when none is stored.
        if (initDay == 0)
            PreferenceHelper.setLongPref(this, "init_day", calendar.getTimeInMillis());
        if (curWeight > maxW) {
            PreferenceHelper.setFloatPref(this, "max_weight", curWeight);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<WeightRecord> weights = EventStore.loadWeights(DoExerciseActivity.this, calendar);
                final int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                // The weight list is indexed by day of month minus one; it is written only when
                // today's slot exists.
                if (selectedDay - 1 < weights.size()) {
                    if (initialWeight > 0) {
                        // Days without a record since the first weigh-in take the starting weight
                        for (int i = 0; i < selectedDay - 1; i++) {
                            if (weights.get(i).weight == 0) {
                                Calendar rec = Calendar.getInstance();
                                rec.set(Calendar.DAY_OF_MONTH, i+1);
                                // Only days later than the first weigh-in are filled, using the
                                // time of day of now with the day set to i+1, so days before
                                // tracking began stay empty.
                                if (rec.getTimeInMillis() > initDay) {
                                    weights.get(i).weight = initialWeight;
                                }
                            }
                        }
                    }
                    // Today's entry always takes the weight just entered, even if an earlier value
                    // was stored for today.
                    weights.get(selectedDay - 1).weight = curWeight;
                    EventStore.saveWeights(DoExerciseActivity.this, weights);
                }

                // Events are appended only after at least one exercise was finished;
                // completedCount counts those.
                if (completedCount > 0) {
                    ArrayList<WorkoutStats> events = EventStore.loadEvents(getApplicationContext());
                    // Done once per install (flagged by init_kcal): when birth year and weight
                    // first become known, calories are recomputed for every stored event with a
                    // duration.
                    if (!PreferenceHelper.getBooleanPref(getApplicationContext(), "init_kcal") && birthYear > 0 && curWeight > 0) {
                        for (WorkoutStats e : events) {
                            if (e.duration > 0) {
                                // The first argument is true when the stored "sex" flag is false;
                                // showBirthDialog stores true for the fe_male button.
                                e.kcal = AppUtils.calculateCalories(!PreferenceHelper.getBooleanPref(DoExerciseActivity.this, "sex"), curWeight, ((float) e.duration / 1000), birthYear);
                            }
                        }
                        PreferenceHelper.setBooleanPref(getApplicationContext(), "init_kcal", true);
                    }
                    WorkoutStats event = new WorkoutStats();
                    event.date = new Date().getTime();
                    // Leaving before completion leaves endTime at 0, so the duration runs up to
                    // now.
                    if (endTime == 0)
                        endTime = System.currentTimeMillis();
                    event.duration = endTime - startTime;
                    if (birthYear > 0 && curWeight > 0) {
                        final float seconds = ((float) event.duration / 1000);
                        event.kcal = AppUtils.calculateCalories(!PreferenceHelper.getBooleanPref(DoExerciseActivity.this, "sex"), curWeight, seconds, birthYear);
                    }
                    events.add(event);
                    EventStore.saveEvents(getApplicationContext(), events);
                }
            }
        }).start();
    }

    /**
     * Stops speech and the timer, so no tick touches views after destruction, releases both
     * players and clears the video thumbnail cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tts != null)
            tts.stop();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        AppUtils.releasePlayer(endSoundPlayer);
        AppUtils.releasePlayer(startSoundPlayer);
        CustomVideoView.evictThumbnailCache();
    }

    @Override
    public void finish() {
        super.finish();
        // Refreshes the activity held in AppUtils, if any, so the screen underneath can reflect
        // the finished workout.
        if (AppUtils.activity != null)
            AppUtils.activity.refresh();
        overridePendingTransition(R.anim.stay, R.anim.zoom_out);
    }

    /**
     * Shows a ready interstitial first and builds the completion screen 200 ms later; otherwise
     * the completion screen is shown immediately. Exactly one of the two paths runs.
     */
    private void completeWorkout() {
        boolean adShown = false;
        if (adManager != null && adManager.isInterstitialReady()) {
            adShown = true;
            adManager.showInterstitialIfReady();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCompletionScreen();
                }
            }, 200);
        }
        if (!adShown)
            showCompletionScreen();
    }

    @Override
    public void onBackPressed() {
        // Two-step exit: the first press only warns; the second saves progress with the stored
        // weight and leaves. After completion, finished is already true, so one press exits.
        if (!finished) {
            finished = true;
            Toast.makeText(this, R.string.press_exit, Toast.LENGTH_SHORT).show();
        } else {
            saveWorkoutProgress(PreferenceHelper.getFloatPref(this, "m_weight"));
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped during transitions so a phase cannot be skipped or paused while the
        // next layout is swapping in.
        if (animating)
            return;
        // Next skips the rest of the current phase; on reps exercises it is the only way forward.
        if (view.getId() == R.id.btnNext && !completed) {
            goNextExercise();
        } else if (((view.getId() == R.id.rootView) || (view.getId() == R.id.imageContent)) && !completed) {
            // The root (timed exercises) or the video (reps and rest screens) toggles pause with
            // an animated overlay.
            running = !running;
            applyPauseState(true);
        } else if (view.getId() == R.id.btnFinish || view.getId() == R.id.btnSave) {
            // The save and finish buttons behave differently by screen: weightInput exists only
            // after showCompletionScreen, so before that they exit without saving.
            if (weightInput != null) {
                if (weightInput.getText().length() <= 0) {
                    Toast.makeText(this, R.string.wk_weight_fail, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // A parse failure keeps the previous weight, which is then checked against
                        // the range below.
                        weight = Float.valueOf(weightInput.getText().toString());
                    } catch (Exception ignore) {
                    }
                    try {
                        // Accepts weights from 20 up to, but not including, 900; e.g. 70 saves and
                        // exits, while 15 or 900 only shows a toast.
                        if (weight < 20 || weight >= 900) {
                            Toast.makeText(this, R.string.wk_weight_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            saveWorkoutProgress(weight);
                            finish();
                        }
                    } catch (Exception ignore) {
                    }
                }
            } else
                finish();
        } else if (view.getId() == R.id.reminder) {
            startActivity(new Intent(this, ReminderActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.do_exercise_main, menu);
        // Once finished is set, by completion or by the first back press, the instruction item is
        // hidden.
        if (finished) {
            MenuItem item = menu.findItem(R.id.action_instruction);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (completed) {
            return;
        }
        // Leaving the screen pauses the workout without animation, so timers freeze and the pause
        // overlay is visible on return; a completed workout is left alone.
        running = false;
        applyPauseState(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow follows the same two-step back logic.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_instruction) {
            // Opening the instructions pauses the workout first; it stays paused until the user
            // taps to resume.
            running = false;
            applyPauseState(false);
            Intent intent = new Intent(this, InstructionExerciseActivity.class);
            intent.putExtra("id", currentIndex);
            intent.putExtra("object", workoutPlan.getExercises().get(currentIndex).getDetail());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the results screen: it records the end time, advances the stored plan progress, shows
     * counts and duration, and offers weight/height and birth/sex dialogs that update BMI and
     * calories live.
     */
    private void showCompletionScreen() {
        completedCount++;
        endTime = System.currentTimeMillis();
        // Plan progress moves only one step at a time: with a stored group id of 2, finishing
        // group 3 stores 3, while finishing group 5 or 1 leaves it unchanged.
        if (workoutPlan.getGroupId() == PreferenceHelper.getIntPref(this, ListWorkOutActivity.TRAINING_CUR_GROUP_ID) + 1) {
            PreferenceHelper.setIntPref(this, ListWorkOutActivity.TRAINING_CUR_GROUP_ID, workoutPlan.getGroupId());
        }

        PreferenceHelper.setIntPref(this, MainActivity.CURRENT_TRAINING_PLAN_ID, workoutPlan.getGroupId());
        completed = true;
        finished = true;
        findViewById(R.id.btnNext).setVisibility(View.GONE);
        this.setTitle(R.string.wk_completed);
        final View view = getLayoutInflater().inflate(R.layout.win_popup_layout, null);
        previewView.setVisibility(View.VISIBLE);
        bmiView = (BMIView) view.findViewById(R.id.bmi_view);
        weightInput = (EditText) view.findViewById(R.id.txt_weight);
        View kcalContent = view.findViewById(R.id.kcal_content);

        View congratulationsView = view.findViewById(R.id.congratulations);
        ViewGroup.LayoutParams params = congratulationsView.getLayoutParams();
        // The congratulations area is sized from the screen width minus a margin.
        params.height = AppUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.winner_margin);
        congratulationsView.setLayoutParams(params);

        final TextView requestHeightInput = (TextView) view.findViewById(R.id.request_input_height);
        final TextView requestBirthInput = (TextView) view.findViewById(R.id.request_input_birth);
        TextView exercisesNumber = (TextView) view.findViewById(R.id.exercise_number);
        final TextView kcal = (TextView) view.findViewById(R.id.kcal_number);
        TextView duration = (TextView) view.findViewById(R.id.duration_number);
        exercisesNumber.setText("" + exercises.size());
        duration.setText(AppUtils.formatDuration(endTime - startTime));
        if (weight > 0)
            weightInput.setText("" + weight);
        // BMI needs both height and weight; otherwise a prompt to enter height is shown.
        if (height > 0 && weight > 0) {
            requestHeightInput.setVisibility(View.GONE);
            bmiView.setVisibility(View.VISIBLE);
        } else {
            requestHeightInput.setText(Html.fromHtml(getString(R.string.wk_input_height)));
            requestHeightInput.setVisibility(View.VISIBLE);
            bmiView.setVisibility(View.GONE);
        }

        // Calories need a plausible birth year (above 1000); otherwise a prompt for birth data is
        // shown.
        if (birthYear > 1000) {
            requestBirthInput.setVisibility(View.GONE);
            kcalContent.setVisibility(View.VISIBLE);
            updateKcalText(kcal);
        } else {
            requestBirthInput.setVisibility(View.VISIBLE);
            kcalContent.setVisibility(View.GONE);
            requestBirthInput.setText(Html.fromHtml(getString(R.string.wp_input_calor)));
        }

        View.OnClickListener clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                // Edit-weight, the height prompt and the birth prompt (when no weight is stored)
                // open the weight/height dialog. The birth prompt with a weight stored skips the
                // if-block and falls into the edit_birth case.
                switch (clickedView.getId()) {
                    case R.id.edit_weight:
                    case R.id.request_input_birth:
                    case R.id.request_input_height:
                        // The birth request falls through to the birth dialog once a weight is stored
                        if (!(clickedView.getId() == R.id.request_input_birth
                                && PreferenceHelper.getFloatPref(DoExerciseActivity.this, "m_weight") > 0)) {
                            weightInput.clearFocus();
                            final Dialog dlg = new Dialog(DoExerciseActivity.this);
                            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dlg.getWindow().setWindowAnimations(R.style.dialogAnimationAlpha);
                            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            dlg.setCanceledOnTouchOutside(false);
                            final View viewUpdateWeight = getLayoutInflater().inflate(R.layout.edit_weight_heigth_popup_layout, null);
                            final EditText txtWeight = (EditText) viewUpdateWeight.findViewById(R.id.txt_weight);
                            final EditText txtHeight = (EditText) viewUpdateWeight.findViewById(R.id.txt_height);
                            txtWeight.requestFocus();
                            if (weight > 0)
                                txtWeight.setText("" + weight);
                            if (height > 0)
                                txtHeight.setText("" + height);
                            viewUpdateWeight.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                }
                            });

                            viewUpdateWeight.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Empty or unparsable fields stay 0, which fails the range
                                    // check below.
                                    float w = 0, h = 0;
                                    if (txtWeight.getText().length() > 0) {
                                        try {
                                            w = Float.valueOf(txtWeight.getText().toString());
                                        } catch (Exception ignore) {
                                        }
                                    }
                                    if (txtHeight.getText().length() > 0) {
                                        try {
                                            h = Float.valueOf(txtHeight.getText().toString());
                                        } catch (Exception ignore) {
                                        }
                                    }

                                    // Weight must be 20 to under 900 and height strictly over 20
                                    // to under 900; e.g. 70 and 175 are accepted, and so is a
                                    // weight of 20, while a height of 20 is not.
                                    if (w < 900 && w >= 20 && h < 900 && h > 20) {
                                        weight = w;
                                        height = h;
                                        PreferenceHelper.setFloatPref(DoExerciseActivity.this, "m_weight", weight);
                                        PreferenceHelper.setFloatPref(DoExerciseActivity.this, "m_height", height);
                                        weightInput.setText("" + weight);
                                        requestHeightInput.setVisibility(View.GONE);
                                        bmiView.setVisibility(View.VISIBLE);
                                        dlg.dismiss();
                                        // When the dialog was opened from the birth prompt and no
                                        // birth year is known, the birth dialog follows right
                                        // after saving.
                                        if (clickedView.getId() == R.id.request_input_birth && birthYear == 0)
                                            showBirthDialog();
                                    } else {
                                        // Only the first failing field is reported: weight before
                                        // height.
                                        if ((w < 20) || (w >= 900))
                                            Toast.makeText(DoExerciseActivity.this, R.string.wk_weight_fail, Toast.LENGTH_SHORT).show();
                                        else if ((h <= 20 || h >= 900)) {
                                            Toast.makeText(DoExerciseActivity.this, R.string.wk_height_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            dlg.setContentView(viewUpdateWeight);
                            dlg.show();
                            break;
                        }
                    case R.id.edit_birth:
                        showBirthDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        requestBirthInput.setOnClickListener(clickHandler);
        requestHeightInput.setOnClickListener(clickHandler);
        view.findViewById(R.id.edit_weight).setOnClickListener(clickHandler);
        view.findViewById(R.id.edit_birth).setOnClickListener(clickHandler);
        // Each edit re-parses the weight (0 when empty) and refreshes BMI and calories; unparsable
        // text throws before the refresh, leaving weight unchanged.
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable.length() > 0)
                        weight = Float.valueOf(editable.toString());
                    else
                        weight = 0;
                    updateBmiView();
                    updateKcalText(kcal);
                } catch (Exception ignore) {
                }
            }
        });

        updateBmiView();

        Animation animation = AnimationUtils.loadAnimation(DoExerciseActivity.this, R.anim.slide_in_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootView.removeAllViews();
                rootView.addView(view);
                previewView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.clearAnimation();
        rootView.startAnimation(animation);
        invalidateOptionsMenu();
    }

    private void showBirthDialog() {
        final Dialog dlgBirth = new Dialog(DoExerciseActivity.this);
        dlgBirth.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgBirth.getWindow().setWindowAnimations(R.style.dialogAnimationAlpha);
        dlgBirth.setCanceledOnTouchOutside(false);
        final View viewUpdateBirth = getLayoutInflater().inflate(R.layout.edit_birth_popup_layout, null);
        final RadioGroup gender = (RadioGroup) viewUpdateBirth.findViewById(R.id.gender);
        final NumberPicker birth = (NumberPicker) viewUpdateBirth.findViewById(R.id.date_picker);
        // The radio button comes from the stored "sex" flag: true selects fe_male, false selects
        // male.
        gender.check(PreferenceHelper.getBooleanPref(DoExerciseActivity.this, "sex") ? R.id.fe_male : R.id.male);

        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        birth.setMaxValue(year);
        // The picker covers the last 100 years up to this one; it starts at the stored year if
        // above 100, otherwise at 1990.
        birth.setMinValue(year - 100);
        AppUtils.setDividerColor(birth, getResources().getColor(R.color.color_common));
        birth.setValue(birthYear > 100 ? birthYear : 1990);
        viewUpdateBirth.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgBirth.dismiss();
            }
        });

        viewUpdateBirth.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                birthYear = birth.getValue();
                PreferenceHelper.setLongPref(DoExerciseActivity.this, "date_birth", birthYear);
                PreferenceHelper.setBooleanPref(DoExerciseActivity.this, "sex", gender.getCheckedRadioButtonId() == R.id.fe_male);
                // The kcal views are looked up through the activity because the completion layout
                // is already attached to rootView.
                final TextView kcal = (TextView) findViewById(R.id.kcal_number);
                updateKcalText(kcal);
                findViewById(R.id.request_input_birth).setVisibility(View.GONE);
                findViewById(R.id.kcal_content).setVisibility(View.VISIBLE);
                dlgBirth.dismiss();
            }
        });
        dlgBirth.setContentView(viewUpdateBirth);
        dlgBirth.show();
    }

    /**
     * Posts the BMI update to a Handler, clearing any pending post first, so only the latest
     * request runs. BMI = weight / (height in m)², e.g. 70 / 1.75² ≈ 22.86; nothing is shown while
     * height is 0.
     */
    private void updateBmiView() {
        bmiHandler.removeCallbacksAndMessages(null);
        bmiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (height > 0) {
                    bmiView.setBMIValue(weight / ((height / 100.0) * (height / 100.0)));
                }
            }
        });
    }

    /**
     * Shows calories for the workout from start to end time, using the current weight, sex flag
     * and birth year; only the latest posted update runs, and only when the birth year is above
     * 1000.
     */
    private void updateKcalText(final TextView kcal) {
        kcalHandler.removeCallbacksAndMessages(null);
        kcalHandler.post(new Runnable() {
            @Override
            public void run() {
                if (birthYear > 1000) {
                    final float seconds = ((float) (endTime - startTime) / 1000);
                    kcal.setText("" + AppUtils.calculateCalories(!PreferenceHelper.getBooleanPref(DoExerciseActivity.this, "sex"), weight, seconds, birthYear));
                }
            }
        });
    }

    /**
     * Sets the activity title and, when the reflected toolbar title view was found, its marquee
     * text too.
     */
    public void setToolbarTitle(String title) {
        super.setTitle(title);
        if (titleView != null)
            titleView.setText(title);
    }
}
