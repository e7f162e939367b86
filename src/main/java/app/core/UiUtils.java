/*
 * Two small UI helpers. One shows a short toast in the middle of the screen that uses a custom
 * layout holding a message and an image. The other reports whether the device currently has a
 * default network.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolor.R;
import com.squareup.picasso.Picasso;

public class UiUtils {
    public static String NOTIFICATION_CHANNEL_KEY = "bkNoti";

    public static String COMPLETE_STATUS = "complete";

    public static void showHappyToast(Activity activity, String message) {

        // Inflate the Layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout_happy_root,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root)
        );

        TextView tv = (TextView) layout.findViewById(R.id.text);
        ImageView iv = (ImageView) layout.findViewById(R.id.img);

        // Picasso loads the drawable into the image view asynchronously.
        Picasso.get().load(R.drawable.sad).into(iv);
        tv.setText(message);

        // setView swaps the standard toast text for the inflated layout, and the gravity centres
        // it vertically with no offset.
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Checks whether an active network is available.
     *
     * @param context Pass Context of the Activity.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which becomes false
        // here. Any non-null result counts as available.
        return activeNetworkInfo != null;
    }
}
