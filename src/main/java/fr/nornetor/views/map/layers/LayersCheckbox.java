/*
 * Builds a toggle row for the map layers dialog that is backed by a stored boolean. The
 * constructors inflate the row, and the XML one also reads the title, key, analytics label and
 * icon from attributes. initFromValues shows the stored value first and only then installs the
 * change listener. After that, each flip goes through onValueChanged, which writes the preference,
 * counts the click and notifies the listener, in that order.
 */
package fr.nornetor.views.map.layers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.nornetor.Prefs;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.DependencyInjector;
import fr.geoveloparis.R;

import javax.inject.Inject;

/**
 * A toggle of the map layers dialog: icon, title and a box bound to a boolean preference (the layer's
 * "show_*" key). A change stores the preference, is counted by the analytics and is told to the listener.
 */
public class LayersCheckbox extends LinearLayout {

    /**
     * Called after the preference has been written, so a listener that reads it sees the new
     * value.
     */
    public interface LayersCheckboxListener {
        void onChange();
    }

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    @Inject
    protected Analytics analytics;

    protected ImageView imgIcon;
    protected TextView txtTitle;
    protected CheckBox ckbValue;

    /**
     * Null until initFromValues runs; a null key leaves the box unchecked and stores nothing.
     */
    protected String prefKey;
    protected String analyticsLabel;
    protected LayersCheckboxListener listener;

    // --- INIT ----------------------------------------------------------------------------------------------------- //

    public LayersCheckbox(Context context) {
        super(context);
        init(context);
    }

    public LayersCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Attributes missing from the layout come back as null strings and icon 0, which
        // initFromValues treats as no key, no label and no icon.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LayersCheckbox);
        initFromValues(ta.getString(R.styleable.LayersCheckbox_layersTitle),
                ta.getString(R.styleable.LayersCheckbox_layersPrefKey),
                ta.getString(R.styleable.LayersCheckbox_layersAnalytics),
                ta.getResourceId(R.styleable.LayersCheckbox_layersIcon, 0));
        // The typed array goes back to the framework and must not be read after this.
        ta.recycle();
    }

    private void init(Context context) {
        // The layout editor cannot run injection, so analytics stays null there, which
        // onValueChanged checks for.
        if (!isInEditMode()) {
            DependencyInjector.inject(context, this);
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 dp to pixels: at density 2.0 this gives 16 px above and below.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        inflate(context, R.layout.view_layers_checkbox, this);
        imgIcon = findViewById(R.id.imgLayerIcon);
        txtTitle = findViewById(R.id.txtLayerTitle);
        ckbValue = findViewById(R.id.ckbLayerValue);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the box and runs the same change listener as a
                // tap on the box; before initFromValues no listener is set, so the flip is not
                // stored.
                ckbValue.toggle();
            }
        });
    }

    /**
     * Sets the toggle: its title, its preference key (the box shows the stored value), the analytics
     * label of a change and its icon (0: none).
     */
    public void initFromValues(String title, String prefKey, String analyticsLabel, int iconId) {
        this.prefKey = prefKey;
        this.analyticsLabel = analyticsLabel;
        txtTitle.setText(title);
        if (iconId != 0) {
            imgIcon.setImageResource(iconId);
            imgIcon.setVisibility(VISIBLE);
        } else {
            imgIcon.setVisibility(GONE);
        }
        // The listener is detached while the stored value is shown; otherwise setChecked would
        // write that value back, count a click and notify the listener.
        ckbValue.setOnCheckedChangeListener(null);
        ckbValue.setChecked(prefKey != null && Prefs.getBoolean(getContext(), prefKey));
        ckbValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onValueChanged(isChecked);
            }
        });
    }

    protected void onValueChanged(boolean isChecked) {
        if (prefKey != null) {
            Prefs.editBoolean(getContext(), prefKey, isChecked);
        }
        if (analytics != null && analyticsLabel != null) {
            analytics.click(analyticsLabel);
        }
        if (listener != null) {
            listener.onChange();
        }
    }

    public void setListener(LayersCheckboxListener listener) {
        this.listener = listener;
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ckbValue.setEnabled(enabled);
        txtTitle.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
