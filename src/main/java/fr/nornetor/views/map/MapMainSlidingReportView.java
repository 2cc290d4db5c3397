/*
 * Shows a selected report in the map's slide-up panel. setReport stores the report, and once the
 * views are bound init fills in the type, address, description, date and photo, clears the review
 * counts and loads the reviews. Votes and comments are both sent as reviews; on success an
 * AddReviewSuccessEvent is posted, and onReviewAdded receives it to confirm and reload the reviews
 * of the shown report. Review answers are checked against the current report id, so a late answer
 * for an earlier report is dropped.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.Review;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReviewClient;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.reports.events.AddReviewSuccessEvent;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

/**
 * The sliding panel of a report selected on the map: its type, address, description, photo, votes and comments.
 */
public class MapMainSlidingReportView extends BaseFrameLayout {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject protected ReverseGeocodingClient reverseGeocodingClient;
    @Inject protected ItineraryClient itineraryClient;
    @Inject protected GeoLocationManager geoLocationManager;
    @Inject protected AccountManager accountManager;
    @Inject protected Analytics analytics;
    @Inject protected ReviewClient reviewClient;
    @Inject protected ReportTypeRepository reportTypeRepository;
    @Inject protected Picasso imageLoader;

    protected ViewGroup layReviews;
    protected TextView txtReportType;
    protected TextView txtAddress;
    protected ImageView imgVoteUp;
    protected ImageView imgComment;
    protected ImageView imgVoteDown;
    protected TextView txtVoteUpNumber;
    protected TextView txtVoteDownNumber;
    protected TextView txtCommentNumber;
    protected TextView txtDescription;
    protected TextView txtReviewsNumber;
    protected ImageView imgPhoto;
    protected TextView txtDate;

    private Report report;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public MapMainSlidingReportView(Context context) {
        super(context);
    }

    public MapMainSlidingReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMainSlidingReportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // --- METHODS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    public void setReport(Report report) {
        this.report = report;
        init();
    }

    /** Fills the views once both they and the report are there, then loads the reviews */
    public void init() {
        // The views are null until bound and the report until setReport, so whichever call comes
        // second does the work.
        if (txtDescription == null || report == null) return;

        analytics.view("ReportSlideUp");

        // An unknown report type leaves the title empty.
        ReportType reportType = reportTypeRepository.get(report.reportTypeId);
        txtReportType.setText(reportType != null ? reportType.title : "");
        txtAddress.setText(report.address);
        txtDescription.setText(report.description);
        txtDate.setText(report.getFormattedCreated());

        imgPhoto.setVisibility(report.hasPhoto() ? VISIBLE : GONE);
        if (report.hasPhoto()) {
            // The photo address is the server photos base string followed by the report's photo
            // name.
            imageLoader.load(appContext.getString(R.string.url_server_photos) + report.photo).into(imgPhoto);
        }

        // Zero counts are shown at once, so the previous report's reviews do not stay on screen
        // while loading.
        displayReviews(null);
        loadReviews();
    }

    private void loadReviews() {
        // The id is captured so the answer can be compared with the report shown when it arrives.
        final long reportId = report.id;
        reviewClient.getReviews(String.valueOf(reportId), new NornetorCallback<List<Review>>() {
            @Override
            public void onSuccess(List<Review> reviews) {
                // Shown only while the panel still holds the same report; a failure changes
                // nothing.
                if (report != null && report.id == reportId) displayReviews(reviews);
            }

            @Override
            public void onFailure(ClientFailure failure) {
            }
        });
    }

    /** Counts the votes up and down and lists the comments */
    public void displayReviews(List<Review> reviews) {
        int up = 0, down = 0, comments = 0;
        // Rebuilt from scratch on each call, so a second call does not duplicate the lines.
        layReviews.removeAllViews();
        if (reviews != null) {
            for (Review review : reviews) {
                // The sign of vote decides: positive counts up, negative counts down, zero counts
                // as neither; a review with a comment is also listed.
                if (review.vote > 0) up++;
                if (review.vote < 0) down++;
                if (!Strings.isNullOrEmpty(review.comment)) {
                    comments++;
                    TextView txtReview = new TextView(uiContext);
                    txtReview.setText(review.creator + " : " + review.comment);
                    layReviews.addView(txtReview);
                }
            }
        }
        txtVoteUpNumber.setText(String.valueOf(up));
        txtVoteDownNumber.setText(String.valueOf(down));
        txtCommentNumber.setText(String.valueOf(comments));
        // The plural text is chosen by the comment count, which also fills the format.
        txtReviewsNumber.setText(appContext.getResources().getQuantityString(R.plurals.reports_comments, comments, comments));
    }

    public void comment() {
        analytics.click("ReportSlideUpComment");
        Dialogs.input(uiContext, appContext.getString(R.string.reports_comment), "", appContext.getString(R.string.common_ok),
                new Dialogs.DialogInputListener() {
                    @Override
                    public void onInputValidated(String input) {
                        // Empty input sends nothing; a comment goes with vote 0, so it counts as
                        // neither up nor down.
                        if (!Strings.isNullOrEmpty(input)) addReview(0, input);
                    }
                });
    }

    public void voteUp() {
        analytics.click("ReportSlideUpVoteUp");
        addReview(1, null);
    }

    public void voteDown() {
        analytics.click("ReportSlideUpVoteDown");
        addReview(-1, null);
    }

    /** A review needs an account: the user is asked to sign in first */
    private void addReview(final int vote, final String comment) {
        // Without an account only the sign-in dialog opens, with no listener, so the review is not
        // sent after signing in.
        if (!accountManager.isUserConnected()) {
            Dialogs.notifyAccountNeeded(uiContext, bus, null);
            return;
        }
        Review review = new Review();
        review.reportId = report.id;
        review.vote = vote;
        review.comment = comment;
        showLoader();
        // The report id goes both in the path argument and in the review body.
        reviewClient.addReview(String.valueOf(report.id), review, new NornetorCallback<Review>() {
            @Override
            public void onSuccess(Review added) {
                hideLoader();
                // The reload happens in onReviewAdded when this event comes back through the bus,
                // not here.
                bus.post(new AddReviewSuccessEvent(added));
            }

            @Override
            public void onFailure(ClientFailure failure) {
                hideLoader();
                alert(R.string.reports_review_not_sent);
            }
        });
    }

    @Subscribe
    public void onReviewAdded(AddReviewSuccessEvent event) {
        // Reviews added to other reports are ignored.
        if (report == null || event.review.reportId != report.id) return;
        inform(R.string.reports_review_sent);
        loadReviews();
    }

    public void showFullScreenPhoto() {
        if (report != null && report.hasPhoto()) {
            Dialogs.showFullScreenPhoto(uiContext, imageLoader, report.description, report.toPhoto());
        }
    }

    public void alert(int message) {
        Dialogs.notify(uiContext, appContext.getString(message));
    }

    public void inform(int message) {
        Dialogs.notify(uiContext, appContext.getString(message));
    }
}
