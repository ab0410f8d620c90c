/*
 * Shows a dialog that lists eight fixed languages as radio buttons and applies the one the user
 * picks. The button matching the current device language is checked while the view is built,
 * before the change listener exists, so opening the dialog saves nothing. A pick stores the
 * language code in the app's private preferences under "language", switches the default Locale and
 * this context's resource configuration, notifies the optional listener, and closes the dialog.
 */
package com.lannera.center.seven.minute.workout.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.model.KeyValue;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageDialog extends Dialog {

    private ArrayList<KeyValue> languages;
    private OnLanguageChangedListener listener;
    /**
     * Must be an Activity, because buildView casts it to reach the layout inflater.
     */
    private Context context;

    public LanguageDialog(Context context) {
        super(context);
        this.context=context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildView();
    }

    /**
     * Order matters: each entry's index becomes its radio button id, which the change listener
     * uses to look the entry back up.
     */
    private void addLanguages() {
        languages = new ArrayList<>();
        languages.add(new KeyValue("en", "English - Anglais"));
        languages.add(new KeyValue("de", "Deutsch - German"));
        languages.add(new KeyValue("es", "Español - Spanish"));
        languages.add(new KeyValue("fr", "Français - French"));
        languages.add(new KeyValue("it", "Italiano - Italian"));
        languages.add(new KeyValue("pt", "Português - Portuguese"));
        languages.add(new KeyValue("ru", "Pусский - Russian"));
        languages.add(new KeyValue("zh", "简体中文 - Simp. Chinese"));
    }


    private void buildView() {
        addLanguages();
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.change_language_popup_layout, null);
        final RadioGroup group = (RadioGroup) v.findViewById(R.id.language);
         // Compared with each key below, so it must be non-null; a code that matches no key leaves
         // every button unchecked.
         String deviceLanguage = AppUtils.getDeviceLanguage();
        int i = 0;
        for (KeyValue language : languages) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_button_layout, null);
            // Ids run 0 to 7 in list order, so languages.get(id) in the listener maps a checked
            // button back to its entry.
            radioButton.setId(i);
            radioButton.setText(language.value);
            try {
                radioButton.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            } catch (Exception e) {
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.radio_button_height));
            layoutParams.leftMargin=context.getResources().getDimensionPixelSize(R.dimen.radio_button_margin_left);
            radioButton.setPadding(layoutParams.leftMargin, 0, 0, 0);
            group.addView(radioButton, layoutParams);
            if (deviceLanguage.equals(language.key)) {
                radioButton.setChecked(true);
            }
            i++;
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                // commit writes synchronously, so the stored value is in place before the locale
                // changes and the listener runs.
                e.putString("language", languages.get(id).key);
                e.commit();
                Locale locale = new Locale(languages.get(id).key);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Only the Resources of this context are updated; views already inflated keep
                // their old text.
                context.getResources().updateConfiguration(config,
                        context.getResources().getDisplayMetrics());
                if(listener!=null){
                    listener.onLanguageChanged();
                }
                // Detaching the listener first means a single pick is saved and applied only once.
                group.setOnCheckedChangeListener(null);
                // cancel() also runs any cancel listener set on the dialog, then dismisses it.
                cancel();
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing with this button leaves the stored language and the locale untouched.
                dismiss();
            }
        });
        setContentView(v);
    }

    public void setOnLanguageChangedListener(OnLanguageChangedListener listener){
        this.listener=listener;
    }

    public interface OnLanguageChangedListener{
        void onLanguageChanged();
    }
}
