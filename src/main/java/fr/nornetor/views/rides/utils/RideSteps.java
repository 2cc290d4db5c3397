package fr.nornetor.views.rides.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.picasso.Picasso;

import fr.nornetor.core.rides.RideStep;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.map.events.CollapseSlidingPanelEvent;
import fr.nornetor.views.map.events.MapNavigationToLocationEvent;
import fr.geoveloparis.R;

public class RideSteps {
    public static void dialog(final Context context, final AppBus bus, final Picasso imageLoader, final RideStep rideStep) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .customView(R.layout.dlg_ride_step, true)
                .neutralText(R.string.common_see_on_map)
                .positiveText(R.string.common_ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);

                        // The navigation event goes out before the collapse event, so subscribers
                        // receive them in that order.
                        bus.post(new MapNavigationToLocationEvent(rideStep.geoPoint));
                        bus.post(new CollapseSlidingPanelEvent());
                    }
                });

        // Null or empty titles are skipped, leaving the dialog without a title.
        if (!Strings.isNullOrEmpty(rideStep.title))
            builder = builder.title(rideStep.title);

        // The custom view exists only after build, so every lookup below must follow this call.
        MaterialDialog dialog = builder.build();

        // Photo
        if (rideStep.hasPhoto()) {
            if (!Strings.isNullOrEmpty(rideStep.getPhoto().copyright)) {
                TextView txtCopyright = dialog.getCustomView().findViewById(R.id.txtCopyright);
                txtCopyright.setVisibility(View.VISIBLE);
                txtCopyright.setText("© " + rideStep.getPhoto().copyright);
            }

            ImageView imgPhoto = dialog.getCustomView().findViewById(R.id.imgPhoto);
            // The image address is the server photo base string followed directly by the step's
            // photo path, with no separator added.
            imageLoader.load(context.getString(R.string.url_server_photos) + rideStep.getPhotoUrl()).into(imgPhoto);

        } else {
            ViewGroup layPhoto = dialog.getCustomView().findViewById(R.id.layPhoto);
            // Without a photo the whole photo area is removed from layout rather than left blank.
            layPhoto.setVisibility(View.GONE);
        }

        // Description
        if (!Strings.isNullOrEmpty(rideStep.description)) {
            TextView txtDescription = dialog.getCustomView().findViewById(R.id.txtDescription);
            txtDescription.setText(rideStep.description);
        }

        // Shown last, once all views are filled.
        dialog.show();
    }
}
