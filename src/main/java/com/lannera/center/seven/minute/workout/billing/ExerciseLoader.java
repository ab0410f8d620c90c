/*
 * Reads exercise catalogs from encrypted JSON assets. loadExercises fills the static exercises map
 * keyed by id, and loadWorkoutsFromAssets builds workout groups whose items take their details
 * from that map. loadExercises must therefore run first; otherwise the map is null, the first item
 * lookup throws, and parsing stops.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.content.Context;

import com.example.encrypt.CipherUtil;
import com.example.encrypt.JNIUtil;
import com.lannera.center.seven.minute.workout.model.ExerciseDetail;
import com.lannera.center.seven.minute.workout.model.ExerciseGroup;
import com.lannera.center.seven.minute.workout.model.ExerciseItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseLoader {

    /**
     * Shared lookup from each JSON id to its details. Each loadExercises call replaces it
     * wholesale.
     */
    public static Map<Integer, ExerciseDetail> exercises;


    /**
     * filePath is the asset name without its .json extension. All errors are caught and only
     * printed, so parsing stops at the first bad entry and returns the groups completed before it.
     */
    public static ArrayList<ExerciseGroup> loadWorkoutsFromAssets(Context context, String filePath) {
        byte[] buffer;
        ArrayList<ExerciseGroup> dataRead = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open(filePath + ".json");
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");

            // Asset files are stored encrypted
            String key = JNIUtil.a(context);
            String decryptedJson = CipherUtil.decrypt(key, json);

            JSONArray jsonWorkouts = new JSONArray(decryptedJson);

            for (int i = 0; i < jsonWorkouts.length(); i++) {
                JSONObject jsonGroup = jsonWorkouts.getJSONObject(i);
                ExerciseGroup group = new ExerciseGroup();
                JSONArray exerciseArray = jsonGroup.getJSONArray("exercise");
                ArrayList<ExerciseItem> items = new ArrayList<>();
                for (int j = 0; j < exerciseArray.length(); j++) {
                    JSONObject jsonItem = exerciseArray.getJSONObject(j);
                    int exerciseId = jsonItem.getInt("exerciseId");
                    ExerciseItem item = new ExerciseItem();
                    item.setExerciseId(exerciseId);
                    item.setReps(jsonItem.getInt("repeat"));
                    // An id missing from the map gives the item a null detail rather than an
                    // error.
                    item.setDetail(exercises.get(exerciseId));
                    items.add(item);
                }
                // The group's name field must hold an integer string such as "3", which becomes
                // the group id. Any other text throws and ends the loop.
                group.setGroupId(Integer.valueOf(jsonGroup.getString("name")));
                group.setExercises(items);
                dataRead.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataRead;
    }

    public static String getThumbDirectory(Context context) {
        return context.getApplicationInfo().dataDir + "/thumb_image/";
    }

    public static void loadExercises(Context context) {
        // A fresh map is made before reading, so a failed load leaves it empty or partly filled
        // rather than holding the previous entries.
        exercises = new HashMap<>();
        byte[] buffer;
        try {
            InputStream is = context.getAssets().open("all_exercises.json");
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");

            String key = JNIUtil.a(context);
            String decryptedJson = CipherUtil.decrypt(key, json);

            JSONArray jsonArray = new JSONArray(decryptedJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                ExerciseDetail newEx = new ExerciseDetail();
                JSONObject jsonEx = jsonArray.getJSONObject(i);
                // The map key is the id field, while ex_id is kept separately as the video index.
                int originalId = jsonEx.getInt("id");
                newEx.setUnit(jsonEx.getString("unit"));
                newEx.setTitle(jsonEx.getString("name"));
                newEx.setNameKey(jsonEx.getString("imagePath"));
                newEx.setVideoIndex(jsonEx.getInt("ex_id"));
                exercises.put(originalId, newEx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
