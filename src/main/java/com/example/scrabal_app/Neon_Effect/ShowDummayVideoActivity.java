/*
 * Shows a full-screen vertical feed of the sample videos from Resources and lets the user start
 * either a quick video pick or the saved-projects screen. onCreate gives a VideoPlayerRecyclerView
 * and its adapter the same list. onStop stops playback and sets the static IsStop flag, onResume
 * clears the flag, and onDestroy releases the player. Each dialog button records its choice in
 * isQuick before checking storage permission, so when the system later answers a permission
 * request, onRequestPermissionsResult reads isQuick to open the screen that was chosen.
 */
package com.example.scrabal_app.Neon_Effect;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.example.scrabal_app.FolderActivity.SelectVideoActivity;
import com.example.scrabal_app.R;
import com.example.scrabal_app.Scribbl.SavedProjectActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ShowDummayVideoActivity extends AppCompatActivity {
    private VideoPlayerRecyclerView mRecyclerView;
    /**
     * Public and static, so it is shared by all instances; it is true from onStop until the next
     * onResume.
     */
    public static boolean IsStop = false;
    /**
     * Remembers which dialog button was pressed, because the permission result arrives later in a
     * separate callback.
     */
    private boolean isQuick = false;
    /**
     * Request code sent with the storage permission request.
     */
    int  Permission_Code = 22043;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_show_dummay_video);
        mRecyclerView = findViewById(com.neon.scribble.animations.R.id.recycler_view);
        initRecyclerView();
    }


    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        VerticalSpacingItemDecorator itemDecorator = new VerticalSpacingItemDecorator(4);
        mRecyclerView.addItemDecoration(itemDecorator);

        // Copies the static array into a new list, then passes that same list object to both the
        // view and the adapter.
        ArrayList<MediaObject> mediaObjectArrayList = new ArrayList<>(Arrays.asList(Resources.MEDIA_OBJECTS));

        mRecyclerView.setMediaObjects(mediaObjectArrayList);
        // Glide.with(this) ties image loading to this activity's lifecycle.
        VideoPlayerRecyclerAdapter adapter = new VideoPlayerRecyclerAdapter(mediaObjectArrayList,initGlide(),this);
        mRecyclerView.setAdapter(adapter);

    }

    private RequestManager initGlide(){
        // Empty options, so Glide's defaults apply to every load through this manager.
        RequestOptions options = new RequestOptions();

        return Glide.with(this).setDefaultRequestOptions(options);

    }

    @Override
    protected void onDestroy() {
        Log.d("Tag", "onDestroy");
        // Frees the video player when the activity is destroyed.
        if (mRecyclerView != null)
            mRecyclerView.releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("Tag", "onStop");
        // Marks the screen as stopped and halts playback whenever the activity leaves view;
        // onResume clears the flag but does not restart a video itself.
        IsStop = true;
        if (mRecyclerView != null)
            mRecyclerView.stopVideo();
        super.onStop();
    }

    @Override
    protected void onResume() {
        IsStop = false;
        Log.d("Tag", "onResume");
        super.onResume();
    }
    /**
     * Builds a two-button dialog. Each button sets isQuick, then opens its screen at once if
     * permission is already held. Otherwise CheckPermission requests permission, and the screen
     * opens later from onRequestPermissionsResult if the user grants it.
     */
    public void OpenProjectActivity(View view) {
        final AlertDialog.Builder dialog_builder = new AlertDialog.Builder(ShowDummayVideoActivity.this);
        View dialoge_view = getLayoutInflater().inflate(R.layout.custom_dialoge, null);
        dialog_builder.setView(dialoge_view);
        AppCompatButton quick_click = dialoge_view.findViewById(R.id.click_quick);
        AppCompatButton static_click = dialoge_view.findViewById(R.id.click_static);
        final AlertDialog alertDialog = dialog_builder.create();
        quick_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isQuick = true;
                if (checkCamStoragePermission()) {
                    Intent i = new Intent(ShowDummayVideoActivity.this, SelectVideoActivity.class);
                    i.putExtra("quick_selection", true);
                    startActivity(i);
                } else {
                    // Shown as soon as the request is made, so the toast appears even if the user
                    // then grants permission.
                    Toast.makeText(ShowDummayVideoActivity.this, "Permission Required", Toast.LENGTH_SHORT).show();

                }
                // The dialog closes in both outcomes, whether the screen opened or permission was
                // requested.
                alertDialog.dismiss();
            }
        });
        static_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isQuick = false;
                if (checkCamStoragePermission()) {
                    Intent intent = new Intent(ShowDummayVideoActivity.this, SavedProjectActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ShowDummayVideoActivity.this, "Permission Required", Toast.LENGTH_SHORT).show();

                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    private boolean checkCamStoragePermission() {
        return CheckPermission(WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Checks the permissions in turn and stops at the first one not granted; if any is missing, it
     * requests the whole array at once and returns false. Example: with WRITE_EXTERNAL_STORAGE
     * denied, hasPermission ends false, requestPermissions runs and the caller shows its toast.
     * With an empty array, hasPermission stays false, so a request is still made.
     */
    private boolean CheckPermission(String... permission) {
        boolean hasPermission = false;
        for (String s : permission)
        {
            hasPermission = (ContextCompat.checkSelfPermission(this, s) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission)
                break;
        }
        if (hasPermission) return true;
        ActivityCompat.requestPermissions(this, permission, Permission_Code);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isPermissionOk(grantResults)) {
            if (isQuick) {
                Intent i = new Intent(this, SelectVideoActivity.class);
                i.putExtra("quick_selection", true);
                startActivity(i);
            } else {
                startActivity(new Intent(this, SavedProjectActivity.class));
            }
        }
    }

    private boolean isPermissionOk(@NonNull  int[] grantPermission){
        // An interrupted request gives no results, and no permission.
        boolean isOk = false;
        if (grantPermission.length > 0){
            // Only the first result is checked, and that matches the single permission requested
            // in this class.
            isOk = grantPermission[0] == PackageManager.PERMISSION_GRANTED;
            ActivityCompat.shouldShowRequestPermissionRationale(this,WRITE_EXTERNAL_STORAGE);
        }

        return isOk;
    }

    /**
     * Opens the rate and share screen, applying slide_out_left as the entering animation and
     * no_animation as the exiting one.
     */
    public void OPenMenu(View view) {
        startActivity(new Intent(this, RateShareActivty.class));
        overridePendingTransition(R.anim.slide_out_left, R.anim.no_animation);

    }
}
