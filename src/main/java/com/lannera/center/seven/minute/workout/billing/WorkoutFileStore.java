/*
 * Stores user-made workouts as Gson JSON files in a my_workout folder under the app data
 * directory. Each workout's display name is kept separately in the package-named
 * SharedPreferences, under the key name_ plus the file name. Saving the list and saving the name
 * are separate calls. Listing pairs each file with its stored name, and deleting removes both the
 * file and the name entry. Reads return an empty list rather than null on any failure.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannera.center.seven.minute.workout.model.ExerciseGroup;
import com.lannera.center.seven.minute.workout.model.StringPair;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

public class WorkoutFileStore {


    public static void deleteWorkout(Context mContext, String fileName) {
        String folderName = mContext.getApplicationInfo().dataDir + "/my_workout/";
        File file = new File(folderName, fileName);
        file.delete();
        // The name entry is removed even when the file was absent or could not be deleted; commit
        // writes it synchronously.
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("name_" + fileName);
        editor.commit();
    }


    /**
     * File.listFiles gives no guaranteed order, so the list order may differ between calls. A file
     * with no stored name is shown as My Workout, and a missing folder or any error gives an empty
     * or partial list.
     */
    public static ArrayList<StringPair> loadWorkouts(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String folderName = context.getApplicationInfo().dataDir + "/my_workout/";
        ArrayList<StringPair> list = new ArrayList<>();
        try {
            File folder = new File(folderName);
            if (folder.exists()) {
                File[] listFile = folder.listFiles();
                for (File file : listFile) {
                    StringPair newItem = new StringPair(pref.getString("name_" + file.getName(), "My Workout"), file.getName());
                    list.add(newItem);
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Names come from the current time in milliseconds, so two calls within the same millisecond
     * produce the same name.
     */
    public static String generateWorkoutFileName() {
        return "custom_workout_" + System.currentTimeMillis() + ".json";
    }

    public static boolean workoutExists(Context mContext, String fileName) {
        String filePath = mContext.getApplicationInfo().dataDir + "/my_workout/" + fileName;
        File file = new File(filePath);
        if (file.exists())
            return true;
        return false;
    }

    public static void saveWorkoutName(Context mContext, String fileName, String name) {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("name_" + fileName, name);
        editor.commit();
    }


    /**
     * Overwrites any existing file of that name after creating the folder. A null list writes
     * nothing, and errors are swallowed without notice.
     */
    public static void saveWorkout(Context mContext, String fileName, ArrayList<ExerciseGroup> listData) {
        String folderName = mContext.getApplicationInfo().dataDir + "/my_workout/";
        if (listData != null) {
            try {
                (new File(folderName)).mkdirs();
                FileWriter fWriter = new FileWriter(folderName + fileName);
                Gson gson = new GsonBuilder().create();
                gson.toJson(listData, new TypeToken<Collection<ExerciseGroup>>() {
                }.getType(), fWriter);
                fWriter.flush();
                fWriter.close();
            } catch (Exception e) {
            }
        }
    }

    public static ArrayList<ExerciseGroup> readWorkout(Context mContext, String file) {
        String path = mContext.getApplicationInfo().dataDir + "/my_workout/" + file;
        byte[] buffer;
        InputStream instream = null;
        ArrayList<ExerciseGroup> dataRead = null;
        try {
            File f = new File(path);
            if (f.exists()) {
                instream = new FileInputStream(f);
                buffer = new byte[instream.available()];
                instream.read(buffer);
                String json = new String(buffer, "UTF-8");
                Gson gson = new GsonBuilder().create();
                dataRead = gson.fromJson(json, new TypeToken<Collection<ExerciseGroup>>() {
                }.getType());

            }
        } catch (Exception e) {

        } finally {
            // When the file is missing the stream stays null. The close is wrapped, so that case
            // and any close error are ignored.
            try {
                instream.close();
            } catch (Exception x) {
            }
        }
        if (dataRead == null) {
            dataRead = new ArrayList<>();
        }
        return dataRead;
    }
}
