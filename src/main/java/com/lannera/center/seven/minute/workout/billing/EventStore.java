/*
 * Persists workout history and monthly weight records as Gson JSON files in a files folder under
 * the app's data directory. Workout stats live in one list_events.json that each save overwrites.
 * Weights use one file per month, named from the zero-based month and the year. The loaders never
 * return null: a missing, unreadable or empty file yields an empty list, or for weights a list of
 * blank records sized to the month.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.content.Context;
import android.util.Log;

import com.lannera.center.seven.minute.workout.model.WeightRecord;
import com.lannera.center.seven.minute.workout.model.WorkoutStats;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class EventStore {

    public static ArrayList<WorkoutStats> loadEvents(Context mContext) {
        String filePath = mContext.getApplicationInfo().dataDir + "/files/list_events.json";
        File file = new File(filePath);
        byte[] buffer;
        InputStream instream = null;
        ArrayList<WorkoutStats> listEvent = null;
        try {
            if (file.exists()) {
                instream = new FileInputStream(file);
                // The buffer is sized from available(), which for a file stream is the bytes left
                // to read, so the whole file is decoded at once as UTF-8.
                buffer = new byte[instream.available()];
                instream.read(buffer);
                instream.close();

                String json = new String(buffer, "UTF-8");

                Gson gson = new GsonBuilder().create();
                // Gson builds an ArrayList for a Collection type, which lets the result be held as
                // an ArrayList. An empty file makes fromJson return null, which is handled below.
                listEvent = gson.fromJson(json, new TypeToken<Collection<WorkoutStats>>() {
                }.getType());

            }
        } catch (Exception ignored) {

        }
        // Any failure above, including a parse error, leaves the list null, so the caller gets an
        // empty list instead.
        if (listEvent == null) {
            listEvent = new ArrayList<>();
        }
        return listEvent;
    }

    public static ArrayList<WeightRecord> loadWeights(Context mContext, Calendar calendar) {
        byte[] buffer;
        InputStream instream = null;
        ArrayList<WeightRecord> listWeights = null;
        try {
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            // MONTH is zero-based, so January of year Y reads 0_Y_list_weight.json and December
            // reads 11_Y_list_weight.json.
            String json_name = month + "_" + year + "_list_weight.json";
            String filePath = mContext.getApplicationInfo().dataDir + "/files/" + json_name;
            File file = new File(filePath);
            if (file.exists()) {
                instream = new FileInputStream(file);
                buffer = new byte[instream.available()];
                instream.read(buffer);
                instream.close();

                String json = new String(buffer, "UTF-8");

                Gson gson = new GsonBuilder().create();
                listWeights = gson.fromJson(json, new TypeToken<Collection<WeightRecord>>() {
                }.getType());

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WorkoutLog", "getListWeight:" + e.toString());
        }
        // One empty record per day of the month when nothing is stored yet
        int lastMonth = calendar.getActualMaximum(Calendar.DATE);
        if (listWeights == null) {
            listWeights = new ArrayList<>();
            // Example: a 30-day month gives 30 blank records, for day indexes 0 to 29. A stored
            // file is returned as it is, with however many records it holds.
            for (int i = 0; i < lastMonth; i++) {
                listWeights.add(new WeightRecord());
            }
        }
        return listWeights;
    }

    /**
     * Replaces list_events.json with the whole list, creating the files folder first because
     * FileWriter does not create missing directories. A null list writes nothing, and any I/O
     * error is dropped silently.
     */
    public static void saveEvents(Context mContext, ArrayList<WorkoutStats> listEvents) {
        try {
            String filePath = mContext.getApplicationInfo().dataDir + "/files/";
            if (listEvents != null) {
                (new File(filePath)).mkdirs();
                FileWriter fWriter = new FileWriter(filePath + "list_events.json");
                Gson gson = new GsonBuilder().create();
                gson.toJson(listEvents, new TypeToken<Collection<WorkoutStats>>() {
                }.getType(), fWriter);
                fWriter.flush();
                fWriter.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The file is always named from the current month and year, not from a chosen calendar. It
     * therefore pairs with loadWeights called with a calendar for the current month.
     */
    public static void saveWeights(Context mContext, ArrayList<WeightRecord> listWeight) {
        try {
            if (listWeight != null) {
                String filePath = mContext.getApplicationInfo().dataDir + "/files/";
                Calendar calendar = Calendar.getInstance();
                Log.d("WorkoutLog", "month:" + calendar.get(Calendar.MONTH) + " year:" + calendar.get(Calendar.YEAR));
                String json_name = calendar.get(Calendar.MONTH) + "_" + calendar.get(Calendar.YEAR) + "_list_weight.json";
                (new File(filePath)).mkdirs();
                FileWriter fWriter = new FileWriter(filePath + json_name);
                Gson gson = new GsonBuilder().create();
                gson.toJson(listWeight, new TypeToken<Collection<WeightRecord>>() {
                }.getType(), fWriter);
                fWriter.flush();
                fWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WorkoutLog", "saveWeight:" + e.toString());
        }
    }
}
