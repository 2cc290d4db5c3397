/*
 * Adapts a list of report types to a grid of ReportTypeGridButton views. It reuses a recycled
 * button when one is offered and builds one otherwise. Each button gets its type, and the type's
 * code as its tag, so a click handler can read the code straight from the view.
 */
package fr.nornetor.views.reports.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.nornetor.core.reports.ReportType;
import fr.nornetor.views.reports.ReportTypeGridButton;
import fr.nornetor.views.reports.ReportTypeGridButton_;

import java.util.List;

/**
 * The report types of the contribution grid: one button each, tagged with its type code.
 */
public class ReportTypeGridAdapter extends BaseAdapter {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final Context context;
    /**
     * This list is kept by reference and read on every call. Changes to it appear once the grid is
     * told that its data changed.
     */
    private final List<ReportType> reportTypes;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public ReportTypeGridAdapter(Context context, List<ReportType> reportTypes) {
        this.context = context;
        this.reportTypes = reportTypes;
    }

    // --- METHODS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public int getCount() {
        return reportTypes.size();
    }

    @Override
    public ReportType getItem(int position) {
        return reportTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The type's own id serves as the row id, so ids stay tied to types rather than to
        // positions.
        return reportTypes.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other class is not reused; a new button is built instead.
        ReportTypeGridButton button = convertView instanceof ReportTypeGridButton
                ? (ReportTypeGridButton) convertView : ReportTypeGridButton_.build(context);
        ReportType reportType = getItem(position);
        button.setReportType(reportType);
        // The tag holds the type's code, not the ReportType itself.
        button.setTag(reportType.code);
        return button;
    }
}
