/*
 * Static helpers for locale choice, reminder alarms, calorie estimates, text and number
 * formatting, screen and resource lookups, and media and ringtone loading. Reminder alarms are
 * keyed by the reminder id, so setReminderAlarm and cancelAlarm must get the same id to refer to
 * one alarm, and initDefaultReminder schedules its reminder through setReminderAlarm. Language
 * choice goes from the stored "language" preference to getDeviceLanguage and isSupportedLanguage,
 * ending at "en". Day lists travel as comma-separated 1-based numbers, written by joinDayNumbers
 * and read by formatRepeatDays. Many methods catch their own exceptions and return a fallback.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.ListWorkOutActivity;
import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.data.DatabaseHelper;
import com.lannera.center.seven.minute.workout.model.ImageEntry;
import com.lannera.center.seven.minute.workout.model.Reminder;
import com.lannera.center.seven.minute.workout.model.SelectableItem;
import com.lannera.center.seven.minute.workout.receiver.AlarmReceiver;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    public static boolean initialized;
    /**
     * Shared engine built by initTts; the constructor starts initialization asynchronously, so the
     * engine cannot speak until the init callback has fired.
     */
    public static TextToSpeech tts;
    public static ListWorkOutActivity activity;

    /**
     * The listener ignores the init status, so callers cannot learn here whether the engine became
     * usable.
     */
    public static void initTts(final Context ctx) {
        tts = new TextToSpeech(ctx, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the connectivity service is unavailable or there is no active
        // network; an active network that is not yet connected also counts as unavailable.
        return manager != null && manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected();
    }

    public static boolean isTablet(Context ctx) {
        // The value comes from a boolean resource, so it follows whichever resource qualifier
        // matches the current configuration.
        return ctx.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() <= 0;
    }

    public static boolean isListEmpty(ArrayList list) {
        return list == null || list.size() <= 0;
    }

    public static void applyLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The language is stored under "language" in preferences named after the package; with no
        // stored value the device language is used, or "en" if that language is not supported.
        String lang = prefs.getString("language", null);
        if (lang == null) {
            lang = getDeviceLanguage();
        }
        Locale locale = new Locale(lang);
        // Setting both the default locale and the resources configuration makes later string
        // lookups and locale-dependent formatting use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void releasePlayer(MediaPlayer mp) {
        try {
            if (mp != null) {
                // stop is only called while playing, and release follows; any exception, such as
                // one from a player in an unusable state, is swallowed.
                if (mp.isPlaying())
                    mp.stop();
                mp.release();
            }
        } catch (Exception ex) {
        }
    }

    public static void setDividerColor(NumberPicker picker, int color) {

        // NumberPicker has no public setter for its divider, so the private field is set via reflection
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            // The field is found by name, so if it is absent the loop finds nothing and the picker
            // keeps its divider.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only one field can have this name, so the search ends at the first match.
                break;
            }
        }
    }

    public static void setReminderAlarm(Context context, Reminder reminder) {
        try {
            // Inactive reminders (active == 0) schedule nothing; every error below is caught, so a
            // malformed time silently leaves no alarm.
            if (reminder.getActive() == 0) {
                return;
            }
            String time = reminder.getTime();
            // time is expected as "HH:mm"; for "07:30" the calendar becomes today at 07:30:00 in
            // the device time zone.
            String[] parts = time.split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(parts[1]));
            calendar.set(Calendar.SECOND, 0);

            Intent intent = new Intent(context, AlarmReceiver.class);
            // The request code is the reminder id, so cancelAlarm with the same id targets this
            // alarm; FLAG_CANCEL_CURRENT replaces any earlier pending intent so the new extras are
            // delivered.
            intent.putExtra("alarm_id", reminder.getId());
            intent.putExtra("repeat", reminder.getTimeId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager manager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);

            // A time already past today moves to tomorrow: at 08:15, a 07:30 reminder first fires
            // at 07:30 the next day.
            if (Calendar.getInstance().after(calendar)) {
                calendar.add(Calendar.DATE, 1);
            }
            // A null or blank timeId gives a one-shot alarm; any other value repeats every 24
            // hours from the first trigger, and the day list itself is only passed on in the
            // "repeat" extra.
            if (reminder.getTimeId() == null || (reminder.getTimeId() != null && reminder.getTimeId().trim().length() < 1)) {
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns 0 when birthYear is 0, the current year or later, since getAge then gives 0 or less.
     * Example: male, 30 years old, 70 kg, 420 s gives 7 minutes and (-55.0969 + 125.738 + 6.051 -
     * 13.325) * 7 / 4.184 ≈ 106.0 after rounding.
     */
    public static double calculateCalories(boolean isMale, float weightInKG, double seconds, long birthYear) {
        double calories = 0;
        int age = getAge(birthYear);
        if (age > 0) {
            double minutes = seconds / 60f;
            // the result is divided by 4.184 to turn kilojoules into kilocalories
            if (isMale) {
                calories = (-55.0969 + (0.6309 * (220 - (0.69 * age)) + (0.2017 * age) - (0.19036 * weightInKG))) * minutes / 4.184;
            } else {
                calories = (-20.4022 + (0.4472 * (220 - (0.69 * age)) + (0.074 * age) - (0.19036 * weightInKG))) * minutes / 4.184;
            }
        }
        // HALF_EVEN rounding to one decimal turns, for example, 106.016 into 106.0.
        BigDecimal bd = new BigDecimal(calories);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_EVEN);
        calories = bd.doubleValue();
        return calories;
    }

    public static int measureTextHeight(Context context, String text, int textSize, int textWidth) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // AT_MOST lets the text wrap within textWidth, and the UNSPECIFIED height lets the view
        // report its full wrapped height; textSize is taken as raw pixels.
        textView.measure(View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    public static void cancelAlarm(Context context, int alarmId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The same target class and request code match the alarm set by setReminderAlarm, because
        // pending-intent matching ignores extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

    public static String formatDuration(long millis) {
        // Hours wrap at 24, so whole days are dropped. Example: 3,725,000 ms gives "01:02:05";
        // 65,000 ms has no hours and gives "01:05".
        int hour = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minute = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int second = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    public static String formatTime(long milis) {
        Date dt = new Date(milis);
        // Twelve-hour clock with an AM/PM marker whose text follows the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        return sdf.format(dt);
    }

    public static String formatDouble(double number) {
        // Whole values print without a fraction, so 3.0 becomes "3".
        if (number % 1 == 0) {
            return "" + (int) number;
        } else {
            String[] parts = String.valueOf(number).split("\\.");
            // More than five fraction digits in the default string form are rounded to five places
            // (1.1234567 gives "1.12346"); shorter fractions print unchanged (2.5 gives "2.5").
            if (parts != null && parts.length > 1 && parts[1].length() > 5) {
                DecimalFormat df = new DecimalFormat("#0.00000");
                return df.format(number);
            } else
                return "" + number;
        }
    }

    public static String formatFloat(float number) {
        if (number % 1 == 0) {
            return "" + (int) number;
        } else {
            String[] parts = String.valueOf(number).split("\\.");
            // More than five fraction digits are rounded to two places (0.333333 gives "0.33"); up
            // to five print unchanged (1.25 gives "1.25").
            if (parts != null && parts.length > 1 && parts[1].length() > 5) {
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(number);
            } else
                return "" + number;
        }
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue tv = new TypedValue();
        Resources resource = activity.getResources();
        // Starts from the app's own dimension and switches to the theme's actionBarSize when the
        // theme resolves it; any lookup error keeps the fallback.
        int height = resource.getDimensionPixelOffset(R.dimen.actionbar_bar_height);
        try {
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
        } catch (Exception ex) {
        }
        return height;
    }

    private static int getAge(long yearBirth) {
        // Age is a plain difference of years that ignores the birthday within the year; a birth
        // year of 0 means unknown and yields 0.
        if (yearBirth != 0) {
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            return currentYear - (int) yearBirth;
        }
        return 0;
    }

    /**
     * ThreadPoolExecutor adds threads beyond the 200 core ones only once the 200-slot queue is
     * full, up to 500; with all 500 busy and the queue full, the default policy rejects further
     * tasks with RejectedExecutionException. Idle threads above the core count end after 10
     * seconds.
     */
    public static Executor createThreadPool() {
        int KEEP_ALIVE_TIME = 10;
        int QUEUE_SIZE = 200;
        int CORE_POOL_SIZE = QUEUE_SIZE;
        int MAX_POOL_SIZE = QUEUE_SIZE * 5 / 2;

        TimeUnit timeUnit = TimeUnit.SECONDS;
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, timeUnit, workQueue);
    }

    public static Intent createMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme is handled by an installed store app; starting this intent with no
        // such handler throws ActivityNotFoundException.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        return intent;
    }

    public static String getDeviceLanguage() {
        // This and isSupportedLanguage read the same default locale, which applyLanguage may
        // already have changed; the language is returned only if it is in the supported list,
        // otherwise "en".
        String supportLang = Locale.getDefault().getLanguage();
        if (isSupportedLanguage()) {
            return supportLang;
        } else
            return "en";
    }

    public static MediaPlayer createMediaPlayer(Context ctx, String resourceName) {
        // getIdentifier returns 0 when no raw resource has this name.
        int resId = ctx.getResources().getIdentifier(resourceName, "raw", ctx.getPackageName());
        return MediaPlayer.create(ctx, resId);
    }

    public static ArrayList<ImageEntry> loadRingtones(Context ctx) {
        RingtoneManager ringtoneMgr = new RingtoneManager(ctx);
        ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor alarmsCursor = ringtoneMgr.getCursor();
        ArrayList<ImageEntry> items = new ArrayList<>();
        // The first entry is always the localized "none" choice with an empty path, so index 0
        // means no sound.
        ImageEntry entry = new ImageEntry();
        entry.imageName = ctx.getResources().getString(R.string.none);
        entry.imagePath = "";
        items.add(entry);
        while (alarmsCursor.moveToNext()) {
            entry = new ImageEntry();
            entry.imageName = alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // The path is the ringtone's base content URI plus "/" and its row id, which addresses
            // that one ringtone.
            entry.imagePath = alarmsCursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + alarmsCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            items.add(entry);
        }
        return items;
    }

    public static String formatRepeatDays(String daysOfWeek, Context ctx) {
        StringBuffer sb = new StringBuffer();
        String[] weekdays = ctx.getResources().getStringArray(R.array.week_simple);
        if (daysOfWeek != null) {
            // Input is 1-based day numbers such as "1,3", each mapped to week_simple[n-1]; entries
            // that are not numbers or are out of range are skipped, though their comma is still
            // written.
            String[] dayParts = daysOfWeek.split(",");
            for (int i = 0; i < dayParts.length; i++) {
                String dayNumber = dayParts[i];
                try {
                    String dayName = weekdays[Integer.valueOf(dayNumber) - 1];
                    sb.append(dayName);
                } catch (Exception ex) {

                }
                if (i < dayParts.length - 1) {
                    sb.append(",");
                }
            }
        }
        // A null or empty input, or one with no valid numbers, yields the localized "never" text.
        if (sb.length() == 0) {
            String never = ctx.getResources().getString(R.string.never);
            sb.append(never);
        }
        return sb.toString();
    }

    public static String formatWeekDays(ArrayList<SelectableItem> data, Context ctx) {
        StringBuffer sb = new StringBuffer();
        String[] weekdays = ctx.getResources().getStringArray(R.array.week_simple);
        int i = 0;
        for (i = 0; i < data.size(); i++) {
            SelectableItem item = data.get(i);
            String dayName;
            // position is 1-based and must be at least 1; positions past the end of week_simple
            // fall back to the first three characters of the item name, which must be that long.
            if (item.position - 1 < weekdays.length) {
                dayName = weekdays[item.position - 1];
            } else {
                dayName = item.name.substring(0, 3);
            }
            sb.append(dayName);
            if (i < data.size() - 1) {
                sb.append(",");
            }
        }
        // An empty list yields the "never" text.
        if (sb.length() == 0) {
            String never = ctx.getResources().getString(R.string.never);
            sb.append(never);
        }
        return sb.toString();
    }

    public static String joinDayNumbers(ArrayList<SelectableItem> data, Context ctx) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (i = 0; i < data.size(); i++) {
            SelectableItem item = data.get(i);
            String dayName;
            // Builds the comma-separated 1-based list that formatRepeatDays reads: positions 2 and
            // 4 give "2,4", and an empty list gives "".
            dayName = item.position + "";
            sb.append(dayName);
            if (i < data.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        return displaymetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        return displaymetrics.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // The app's own dimension is the fallback; the platform "status_bar_height" dimen replaces
        // it when the lookup finds an id above 0.
        int result = context.getResources().getDimensionPixelOffset(R.dimen.status_bar_height);
        try {
            String RESOURCE_NAME = "status_bar_height";
            String RESOURCE_TYPE = "dimen";
            String RESOURCE_DEFINED_PLATFORM = "android";
            int resourceId = context.getResources().getIdentifier(RESOURCE_NAME, RESOURCE_TYPE, RESOURCE_DEFINED_PLATFORM);
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {

        }
        return result;
    }

    public static String[] getStringArrayByName(Context ctx, String resourceName) {
        try {
            // An unknown name makes getIdentifier return 0 and the lookup throw, so the caller
            // gets a one-element array holding an empty string.
            int resourceId = ctx.getResources().getIdentifier(resourceName, "array", ctx.getPackageName());
            return ctx.getResources().getStringArray(resourceId);
        } catch (Exception ex) {

        }
        return new String[]{""};
    }

    public static String getStringByName(Context ctx, String resourceName) {
        try {
            // Returns null for an unknown name instead of throwing.
            int resourceId = ctx.getResources().getIdentifier(resourceName, "string", ctx.getPackageName());
            return ctx.getString(resourceId);
        } catch (Exception ex) {

        }
        return null;
    }

    public static boolean isSupportedLanguage() {
        // Only the language code is compared, so regional variants such as zh-TW or pt-BR count as
        // supported.
        String deviceLang = Locale.getDefault().getLanguage();
        return deviceLang.equals("en") ||
                deviceLang.equals("de") ||
                deviceLang.equals("es")
                || deviceLang.equals("fr") ||
                deviceLang.equals("it") ||
                deviceLang.equals("pt") ||
                deviceLang.equals("ru") ||
                deviceLang.equals("zh");
    }

    public static void initDefaultReminder(Context context) {
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            // The "init_reminder" flag makes this run to completion at most once; it is set even
            // when reminders already exist, but an exception before it is set lets the next call
            // try again.
            boolean initReminder = PreferenceHelper.getBooleanPref(context, "init_reminder");
            if (initReminder) {
                return;
            }
            if (helper.getAllReminders().size() == 0) {
                Reminder reminder = new Reminder();
                // The default is 07:00 on every day; timeId lists days 1 to 7, which also makes
                // setReminderAlarm choose a daily repeating alarm.
                reminder.setTime(String.format("%02d:%02d", 7, 0));
                reminder.setActive(1);
                reminder.setRepeat("Sun,Mon,Tue,Wed,Thu,Fri,Sat");
                reminder.setSoundUri("");
                reminder.setTimeId("1,2,3,4,5,6,7");
                reminder.setSound(context.getResources().getString(R.string.none));
                // The database id is stored before scheduling because setReminderAlarm uses it as
                // the request code and the "alarm_id" extra.
                int alarmId = helper.insertReminder(reminder);
                reminder.setId(alarmId);
                setReminderAlarm(context, reminder);
            }
            PreferenceHelper.setBooleanPref(context, "init_reminder", true);
        } catch (Exception ex) {

        }
    }

}
