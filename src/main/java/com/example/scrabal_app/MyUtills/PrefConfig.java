/*
 * Saves a drawing session's five lists and a duration into a named SharedPreferences file as Gson
 * JSON strings, and reads each value back through its own method. writeListInPref stores all six
 * values under fixed keys in one edit. Each reader opens the file by name and parses only its own
 * key, so it must be given the same pref_Name that was used for the write.
 */
package com.example.scrabal_app.MyUtills;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.scrabal_app.Scribbl.Modell.Frame_Copy_Model;
import com.example.scrabal_app.Scribbl.Modell.Frame_Model;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PrefConfig {



    /**
     * Each list becomes its own JSON string before the editor opens; Gson writes a null list as
     * the JSON text null.
     */
    public static void writeListInPref(Context context, String pref_Name, ArrayList<Frame_Model> list_frame, ArrayList<Frame_Model> list_frame_clone, ArrayList<Frame_Model> list_orignal, ArrayList<Frame_Model> list_orignal_clone, ArrayList<Frame_Copy_Model> list_path, long Duration) {
        Gson gson = new Gson();
        String jsonList_frame = gson.toJson(list_frame);
        String jsonList_frame_clone = gson.toJson(list_frame_clone);
        String jsonList_orignal = gson.toJson(list_orignal);
        String jsonList_orignal_Clone = gson.toJson(list_orignal_clone);
        String jsonList_path = gson.toJson(list_path);

        SharedPreferences pref = context.getSharedPreferences(pref_Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("mFrameList_Name", jsonList_frame);
        editor.putString("mFrameListClone_Name", jsonList_frame_clone);
        editor.putString("mOrignalImagePathList_Name", jsonList_orignal);
        editor.putString("mOrignalImagePathListClone_Name",jsonList_orignal_Clone);
        editor.putString("mCopyLIneList_Name", jsonList_path);
        editor.putLong("video_Duration",Duration);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // all six keys land together without blocking the caller.
        editor.apply();
    }


    public static ArrayList<Frame_Model> read_mFrameList(Context context,String pref_Name) {
        SharedPreferences pref = context.getSharedPreferences(pref_Name, Context.MODE_PRIVATE);
        // If nothing was saved, the key falls back to an empty string, and Gson parses that to
        // null, so callers can receive null instead of an empty list.
        String jsonList_ = pref.getString("mFrameList_Name", "");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so the JSON array is
        // rebuilt as Frame_Model objects rather than untyped maps.
        return gson.fromJson(jsonList_, new TypeToken<ArrayList<Frame_Model>>() {
        }.getType());
    }

    public static ArrayList<Frame_Model> read_mFrameListClone(Context context,String pref_Name) {
        SharedPreferences pref = context.getSharedPreferences(pref_Name, Context.MODE_PRIVATE);
        String jsonList_ = pref.getString("mFrameListClone_Name", "");
        Gson gson = new Gson();
        return gson.fromJson(jsonList_, new TypeToken<ArrayList<Frame_Model>>() {
        }.getType());
    }

    public static ArrayList<Frame_Model> read_mOrignalImagePathList(Context context,String pref_Name) {
        SharedPreferences pref = context.getSharedPreferences(pref_Name, Context.MODE_PRIVATE);
        String jsonList_ = pref.getString("mOrignalImagePathList_Name", "");
        Gson gson = new Gson();
        return gson.fromJson(jsonList_, new TypeToken<ArrayList<Frame_Model>>() {
        }.getType());
    }

    public static ArrayList<Frame_Model> read_mOrignalImagePathListClone(Context context,String pref_Name) {
        SharedPreferences pref = context.getSharedPreferences(pref_Name, Context.MODE_PRIVATE);
        String jsonList_ = pref.getString("mOrignalImagePathListClone_Name", "");
        Gson gson = new Gson();
        return gson.fromJson(jsonList_, new TypeToken<ArrayList<Frame_Model>>() {
        }.getType());
    }

    /**
     * Same pattern as the other readers, but the elements are parsed as Frame_Copy_Model.
     */
    public static ArrayList<Frame_Copy_Model> read_mCopyLIneList(Context context,String pref_Name) {
        SharedPreferences pref = context.getSharedPreferences(pref_Name, Context.MODE_PRIVATE);
        String jsonList_ = pref.getString("mCopyLIneList_Name", "");
        Gson gson = new Gson();
        return gson.fromJson(jsonList_, new TypeToken<ArrayList<Frame_Copy_Model>>() {
        }.getType());
    }

    public static long getvideoDuration(Context context, String pref_name) {
        SharedPreferences pref = context.getSharedPreferences(pref_name,Context.MODE_PRIVATE);
        // Returns 0 when no duration has been saved in this file.
        return pref.getLong("video_Duration", 0);
    }
}
