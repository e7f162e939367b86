/*
 * Lets a subclass ask for a set of runtime permissions in one call and get one callback once all
 * are held. requestRuntimePermissions drops those already granted and either calls
 * onPermissionsChecked at once or hands the rest to the system. The system's answer comes back
 * through onRequestPermissionsResult, which checks each result. The explanation string id is kept
 * in a field between these two calls, so the dialog shows the text of the latest request.
 */
package app.core;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Asks for runtime permissions and calls onPermissionsChecked once all of them are granted; a
 * refusal shows the explanation and asks again.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Overwritten on every request and read when the result arrives, so the last call's text is
     * the one shown.
     */
    private int explanationStringId;

    public abstract void onPermissionsChecked(int requestCode);

    public void requestRuntimePermissions(String[] permissions, int explanationStringId, int requestCode) {
        this.explanationStringId = explanationStringId;
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, including an empty input array, no system dialog appears and
        // the callback runs inside this call.
        if (missing.isEmpty()) {
            onPermissionsChecked(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array passes this loop untouched and reaches onPermissionsChecked.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setMessage(explanationStringId)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // permissions is the array sent to the system, already narrowed to
                                // the missing ones, so only those are checked and requested again.
                                requestRuntimePermissions(permissions, explanationStringId, requestCode);
                            }
                        })
                        .show();
                // One refusal is enough: returning here shows a single dialog and skips
                // onPermissionsChecked.
                return;
            }
        }
        onPermissionsChecked(requestCode);
    }
}
