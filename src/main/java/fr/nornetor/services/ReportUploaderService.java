/*
 * Uploads every report still stored as not synced, one after another on the intent service's
 * worker thread, and removes each local copy whose upload succeeds. start() queues an intent
 * through the generated ReportUploaderService_ class. onHandleIntent then reads the pending list
 * from the repository and sends each report through the client, with or without its photo.
 */
package fr.nornetor.services;

import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EIntentService;

import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.utils.Bitmaps;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseIntentService;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

@EIntentService
public class ReportUploaderService extends BaseIntentService
{
    //<editor-fold desc="Injects">
    @Inject
    protected ReportClient reportClient;
    @Inject
    protected ReportRepository reportRepository;
    //</editor-fold>

    public ReportUploaderService()
    {
        // IntentService uses this name for its worker thread.
        super(ReportUploaderService.class.getName());
    }

    public static void start(Context context)
    {
        ReportUploaderService_.intent(context.getApplicationContext()).start();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // Reports whose upload fails stay in the repository and are sent again on a later run.
            // An exception stops the loop and leaves the remaining reports pending as well.
            List<Report> reportsToSync = reportRepository.allNotSynced();

            if (reportsToSync != null && !reportsToSync.isEmpty())
            {
                for (Report reportToSync : reportsToSync)
                {
                    Logs.info(context, "Report will be uploaded : " + reportToSync);

                    boolean isSuccess;

                    File photo = null;
                    if (!Strings.isNullOrEmpty(reportToSync.photo))
                    {
                        photo = new File(reportToSync.photo);
                        // If optimising returns null, the report is sent without a photo by the
                        // branch below.
                        photo = Bitmaps.optimisePhotoForUpload(photo);
                    }

                    if (photo != null)
                    {
                        // Report with photo
                        isSuccess = reportClient.createReportWithPhoto(reportToSync, photo);
                        if (isSuccess) reportRepository.removeNotSynced(reportToSync);
                    }
                    else
                    {
                        // Report without photo
                        isSuccess = reportClient.createReport(reportToSync);
                        if (isSuccess) reportRepository.removeNotSynced(reportToSync);
                    }
                }
            }
            else
            {
                Logs.warn(context, "No report to upload");
            }
        }
        catch (Exception e)
        {
            ExceptionsHandler.handle(e);
        }
    }
}
