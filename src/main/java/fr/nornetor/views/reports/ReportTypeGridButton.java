/*
 * Grid tile that shows a report type's title and the icon that ReportTypeCode maps the type's code
 * to.
 */
package fr.nornetor.views.reports;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.ReportTypeCode;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFrameLayout;

import javax.inject.Inject;

public class ReportTypeGridButton extends BaseFrameLayout {

    @Inject
    protected Analytics analytics;

    protected ImageView imgReportType;

    protected TextView txtReportType;

    private ReportType reportType;

    /**
     * @param context the context
     */
    public ReportTypeGridButton(Context context) {
        super(context);
    }

    /**
     * Runs both when a type is set and when the views are bound. It does nothing while reportType
     * is null, so whichever call comes last fills the tile.
     */
    public void init() {

        if (reportType != null) {
            txtReportType.setText(reportType.title);

            ReportTypeCode reportTypeCode = ReportTypeCode.lookup(reportType.code);
            imgReportType.setImageResource(reportTypeCode.getDrawable(appContext));
        }
    }

    /**
     * @param reportType the reportType to set
     */
    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
        init();
    }
}
