/*
 * Drives the app's tool features through Robolectric and checks what the user sees: the BMI, body
 * fat, one-rep-max and calorie calculators, the language picker, the remove-ads purchase, the
 * update check and the backup-app redirect. Each test starts the main screen through AppHost,
 * reaches a feature by clicking a menu item, and then runs the main looper so that posted work and
 * started activities happen. The calculator tests share helpers that open CaculateActivity from
 * the intent recorded by the menu click, fill its two fields, and read the result text. The
 * default locale, the owned billing products and AdManager are process-wide, so they are restored
 * after every test.
 */
package com.lannera.center.seven.minute.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.billing.AdManager;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.billing.UpdateChecker;
import com.lannera.center.seven.minute.workout.iab.BillingClient;
import com.lannera.center.seven.minute.workout.model.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private static final String PKG = "com.lannera.center.seven.minute.workout";
    /**
     * The default locale from before the test, restored in reset because the language test changes
     * it.
     */
    private Locale locale;

    @Before
    public void saveLocale() {
        locale = Locale.getDefault();
    }

    @After
    public void reset() {
        Locale.setDefault(locale);
        // Called with no products, so the next test starts with nothing owned and the remove-ads
        // tests begin unpaid.
        BillingClient.setOwnedForTest();
        AdManager.reset();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so posted menu rebuilds, dialogs and
        // async results are applied before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a calculator in the main menu and opens the screen it starts. */
    private static Activity openCalculator(Activity main, int menuId) {
        // The click does not start the screen; Robolectric only records the intent. Replaying that
        // intent is what gives CaculateActivity the extras that select the calculator.
        shadowOf(main).clickMenuItem(menuId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CaculateActivity.class.getName(), intent.getComponent().getClassName());
        Activity calc = Robolectric.buildActivity(CaculateActivity.class, intent).setup().get();
        idle();
        return calc;
    }

    /**
     * Picks the unit first so the values are read in that unit. Then it presses calculate and
     * returns the raw result text, which may be a number, a sentence or "Invalid data".
     */
    private static String calculate(Activity calc, String first, String second, boolean metric) {
        ((RadioButton) calc.findViewById(metric ? R.id.radio_kg : R.id.radio_lb)).performClick();
        ((EditText) calc.findViewById(R.id.txt_weight_result)).setText(first);
        ((EditText) calc.findViewById(R.id.txt_height)).setText(second);
        calc.findViewById(R.id.caculate_text).performClick();
        return ((TextView) calc.findViewById(R.id.txt_resutl)).getText().toString();
    }

    private static double number(String result) {
        // Keeps the text after the last space, so "Your BMI: 22.857" parses as 22.857. Calorie
        // results end in "kcal", which would not parse, so those tests compare the whole string
        // instead.
        return Double.parseDouble(result.substring(result.lastIndexOf(' ') + 1));
    }

    private static boolean removeAdsShown(Activity main) {
        // The toolbar menu is rebuilt only after this call and the idle, so the visibility read
        // below reflects the current purchase state and not a stale menu.
        main.invalidateOptionsMenu();
        idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_remove_ads).isVisible();
    }

    @Test
    public void calculatorsFromTheMenuGiveTheirResults() throws Exception {
        Activity main = AppHost.launch();
        Activity bmi = openCalculator(main, R.id.action_bmi);
        assertEquals("Calculate BMI", bmi.getTitle().toString());
        String result = calculate(bmi, "70", "175", true);
        // 70 kg and 1.75 m give 70 / (1.75 × 1.75) = 22.857…, so only the prefix is checked and
        // extra digits are allowed.
        assertTrue(result, result.startsWith("Your BMI: 22.857"));
        assertEquals(Color.BLACK, ((TextView) bmi.findViewById(R.id.txt_resutl)).getCurrentTextColor());
        // the banner goes through the ad stand-ins, which have no ad: its container stays empty
        ViewGroup ad = (ViewGroup) bmi.findViewById(R.id.view_ad);
        assertEquals(0, ad.getChildCount());

        // The same 70 and 175 input to the fat calculator must give 12.237 within 0.001.
        assertEquals(12.237, number(calculate(openCalculator(main, R.id.action_fat), "70", "175", true)), 0.001);
        Activity oneRep = openCalculator(main, R.id.action_1rm);
        // In the one-rep-max calculator the second field is relabelled "Repetitions", so "10"
        // below is a repetition count and not a height.
        assertEquals("Repetitions", ((TextView) oneRep.findViewById(R.id.txt_height_result)).getText().toString());
        assertEquals(133.369, number(calculate(oneRep, "100", "10", true)), 0.001);

        Activity calories = openCalculator(main, R.id.action_calories);
        // The activity-level radio group is checked as shown only for the calorie calculator,
        // which also reads the age field set below.
        assertTrue(calories.findViewById(R.id.radio_group1).isShown());
        ((EditText) calories.findViewById(R.id.txt_age_result)).setText("30");
        calories.findViewById(R.id.radio_light_activity).performClick();
        assertEquals("Calories a day: men 2723 kcal, women 2261 kcal", calculate(calories, "70", "175", true));
    }

    @Test
    public void caloricActivityLevelsScaleMenAndWomen() throws Exception {
        Activity calories = openCalculator(AppHost.launch(), R.id.action_calories);
        ((EditText) calories.findViewById(R.id.txt_age_result)).setText("30");
        // The same man and woman as above, with only the activity level changed: each level must
        // scale both figures.
        int[] levels = {R.id.radio_moder_activity, R.id.radio_heavy_activity, R.id.radio_no_activity};
        String[] expected = {"men 3029 kcal, women 2473", "men 3574 kcal, women 2865", "men 1702 kcal, women 1507"};
        for (int i = 0; i < levels.length; i++) {
            calories.findViewById(levels[i]).performClick();
            String result = calculate(calories, "70", "175", true);
            assertTrue(result, result.contains(expected[i]));
        }
    }

    @Test
    public void imperialInputIsConverted() throws Exception {
        Activity main = AppHost.launch();
        // 154.32 lb is 70 kg and 5.7415 ft is 175 cm: the same results as in metric
        assertEquals(22.857, number(calculate(openCalculator(main, R.id.action_bmi), "154.32", "5.7415", false)), 0.01);
        assertEquals(12.237, number(calculate(openCalculator(main, R.id.action_fat), "154.32", "5.7415", false)), 0.01);
        // With 10 repetitions, 220 gives 2.2 times the metric result for 100 (133.369 × 2.2 ≈
        // 293.41), so the one-rep-max output grows in proportion to the weight entered.
        assertEquals(293.411, number(calculate(openCalculator(main, R.id.action_1rm), "220", "10", false)), 0.001);
        Activity calories = openCalculator(main, R.id.action_calories);
        ((EditText) calories.findViewById(R.id.txt_age_result)).setText("30");
        // No activity level is clicked here, and the expected figures equal the no-activity level
        // in the test above.
        assertEquals("Calories a day: men 1702 kcal, women 1507 kcal", calculate(calories, "154.32", "5.7415", false));
    }

    @Test
    public void emptyInputIsShownAsInvalidInRed() throws Exception {
        Activity main = AppHost.launch();
        for (int id : new int[]{R.id.action_bmi, R.id.action_calories}) {
            Activity calc = openCalculator(main, id);
            // The height is empty, so both calculators must print the failure text instead of a
            // number, and in red instead of black.
            assertEquals("Invalid data", calculate(calc, "70", "", true));
            assertEquals(Color.RED, ((TextView) calc.findViewById(R.id.txt_resutl)).getCurrentTextColor());
        }
    }

    @Test
    public void chosenLanguageIsStoredAndRelabelsTheTabs() throws Exception {
        Activity main = AppHost.launch();
        shadowOf(main).clickMenuItem(R.id.action_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup languages = (RadioGroup) dialog.findViewById(R.id.language);
        // The language dialog lists eight choices. Child 1 is the one whose click stores "de".
        assertEquals(8, languages.getChildCount());
        languages.getChildAt(1).performClick();
        idle();
        // Picking a language closes the dialog, saves the code under "language" in the
        // package-named preferences and relabels the open screen at once.
        assertFalse(dialog.isShowing());
        assertEquals("de", main.getSharedPreferences(PKG, Context.MODE_PRIVATE).getString("language", null));
        assertEquals("Meine Trainings", ((TextView) main.findViewById(R.id.tab_my_workouts)).getText().toString());
        assertEquals("Gewicht", ((TextView) main.findViewById(R.id.tab_weight)).getText().toString());
        assertEquals("Training", main.getTitle().toString());
        // the stored choice is applied at the next start
        Locale.setDefault(Locale.ENGLISH);
        // The default locale is English before this launch, so the German tab label can only come
        // from the stored preference.
        Activity again = AppHost.launch();
        assertEquals("Kalender", ((TextView) again.findViewById(R.id.tab_calendar)).getText().toString());
    }

    @Test
    public void removeAdsFailsWhileUnpaid() throws Exception {
        Activity main = AppHost.launch();
        // Checked before the purchase, to show the item is visible while ads are on.
        assertTrue(removeAdsShown(main));
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);
        idle();
        assertEquals("Purchase failed , please try again a later", ShadowToast.getTextOfLatestToast());
        // A failed purchase must leave "show ads" true, the default, and keep the menu item
        // visible.
        assertTrue(main.getSharedPreferences(PKG, Context.MODE_PRIVATE).getBoolean("show ads", true));
        assertTrue(removeAdsShown(main));
    }

    @Test
    public void removeAdsOnceOwnedHidesItAndTheAds() throws Exception {
        Activity main = AppHost.launch();
        // Marking the product owned makes the next remove-ads click succeed with no toast.
        BillingClient.setOwnedForTest("home_workout_no_ads");
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.getSharedPreferences(PKG, Context.MODE_PRIVATE).getBoolean("show ads", true));
        assertFalse(removeAdsShown(main));
        // no interstitial is even built any more
        assertFalse(AdManager.getInstance(main.getApplicationContext()).isInterstitialReady());
        // still removed at the next start, even with the product no longer owned
        BillingClient.setOwnedForTest();
        // Ownership is cleared before this relaunch, so hiding the item here depends only on the
        // stored "show ads" flag.
        assertFalse(removeAdsShown(AppHost.launch()));
        assertFalse(AppUtils.initialized);
    }

    @Test
    public void updateCheckWithNothingReachableShowsNothing() throws Exception {
        Activity main = AppHost.launch();
        // The checker's own background step runs here. It is expected to return this build's
        // package with version "7.0.0" and to show no dialog.
        UpdateInfo info = new UpdateChecker(main).execute().get(60, TimeUnit.SECONDS);
        idle();
        assertEquals("7.0.0", info.version);
        assertEquals(PKG, info.packageName);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void checkUpdate(Activity main, final String version) throws Exception {
        // Only the background step is overridden. The rest of UpdateChecker's handling still runs
        // on the result, and the idle below delivers it on the main thread.
        new UpdateChecker(main) {
            @Override
            protected UpdateInfo doInBackground(String... params) {
                return new UpdateInfo(PKG, version, "");
            }
        }.execute().get(10, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void updateDialogOnlyForAnotherVersion() throws Exception {
        Activity main = AppHost.launch();
        // "7.0.0" is the version the real check reported for this build, so it must not raise a
        // dialog. "7.1.0" differs and must raise one.
        checkUpdate(main, "7.0.0");
        assertNull(ShadowDialog.getLatestDialog());
        checkUpdate(main, "7.1.0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Version 7.1.0 of Workout is available. Update now?",
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // Accepting the update closes the dialog and opens the store page for the package as a
        // market: URI.
        assertEquals("market://details?id=" + PKG, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedBackupAppIsLaunchedInstead() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The backup entry has two stored parts: the package that must be installed and the class
        // started inside it.
        PreferenceHelper.setStringPref(context, "backup_url", "com.example.backup");
        PreferenceHelper.setStringPref(context, "backup_path", "com.example.backup.Start");
        // not installed: the app starts as usual
        assertFalse(AppHost.launch().isFinishing());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.backup";
        shadowOf(context.getPackageManager()).installPackage(info);
        Activity main = AppHost.launch();
        // Once the package is installed, the main screen finishes itself and starts the stored
        // component instead of showing the app.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.backup", intent.getComponent().getPackageName());
        assertEquals("com.example.backup.Start", intent.getComponent().getClassName());
    }
}
