/*
 * Comments panel whose init hides the progress bar, shows a count of zero and shows the
 * no-comments message; it puts nothing into the list.
 */
package fr.nornetor.views.reports;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.nornetor.injects.base.BaseFrameLayout;

/**
 * The comments panel of a report seen from my reports. No comment is loaded into it: it shows the empty state.
 */
public class MyReportsViewCommentsView extends BaseFrameLayout {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    protected ListView lstReportComments;
    /**
     * None of these views is assigned here. They must be set before init runs, because init uses
     * pgbWaiter, txtNbComments and txtNoComments.
     */
    protected TextView txtNbComments;
    protected TextView txtNoComments;
    protected FloatingActionButton btnCreateReportComment;
    protected ProgressBar pgbWaiter;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public MyReportsViewCommentsView(Context context) {
        super(context);
    }

    public MyReportsViewCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyReportsViewCommentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // --- METHODS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    public void init() {
        // The comment list and the create button are left as they are.
        pgbWaiter.setVisibility(GONE);
        txtNbComments.setText("0");
        txtNoComments.setVisibility(VISIBLE);
    }
}
