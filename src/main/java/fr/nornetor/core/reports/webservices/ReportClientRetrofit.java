/*
 * Carries out the report web calls through a Retrofit interface created in the constructor.
 * Creation and bounds queries run synchronously with execute(), so they block the calling thread.
 * User reports and report types are enqueued instead; each result goes to the given callback, or
 * to the app bus as a success or failure event when the callback is null. A successful creation
 * posts ForceRefreshReportsEvent. Fetched report types are saved to the type repository before
 * anyone is told. A retryable failure reissues the same request with the same callback.
 */
package fr.nornetor.core.reports.webservices;

import android.content.Context;

import com.google.gson.Gson;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.common.webservices.adapters.GsonBuilders;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.events.GetReportTypesFailedEvent;
import fr.nornetor.core.reports.webservices.events.GetReportTypesSuccessEvent;
import fr.nornetor.core.reports.webservices.events.GetUserReportsFailedEvent;
import fr.nornetor.core.reports.webservices.events.GetUserReportsSuccessEvent;
import fr.nornetor.core.reports.webservices.payloads.ReportListPayload;
import fr.nornetor.core.reports.webservices.payloads.ReportPayload;
import fr.nornetor.core.reports.webservices.payloads.ReportTypeListPayload;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.map.events.ForceRefreshReportsEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReportClientRetrofit implements ReportClient {

    private Context context;
    private AppBus bus;

    private ReportContract client;

    private AccountManager accountManager;
    private ReportRepository reportRepository;
    private ReportTypeRepository reportTypeRepository;

    public ReportClientRetrofit(Context context,
                                AppBus bus,
                                Retrofit restAdapter,
                                AccountManager accountManager,
                                ReportRepository reportRepository,
                                ReportTypeRepository reportTypeRepository) {
        this.context = context;
        this.bus = bus;
        // Retrofit builds the ReportContract implementation, whose paths resolve against the
        // adapter's base URL.
        this.client = restAdapter.create(ReportContract.class);
        this.accountManager = accountManager;
        this.reportRepository = reportRepository;
        this.reportTypeRepository = reportTypeRepository;
    }

    @Override
    public boolean createReport(Report report) {
        Logs.method(this, "report: " + report);
        try {
            // Only IOException is caught here; it is reported and turned into false, while other
            // exceptions reach the caller.
            ReportPayload requestPayload = new ReportPayload(report);
            Response<ResponseBody> response = client.createReport(requestPayload).execute();

            return onReportSent(response);
        } catch (IOException e) {
            ExceptionsHandler.handle(e);
            return false;
        }
    }

    /** A report sent is shown by the map's report layer, which reloads its reports. */
    private boolean onReportSent(Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            bus.post(new ForceRefreshReportsEvent());
        }
        // A non-2xx status returns false without reporting the response.
        return response.isSuccessful();
    }

    @Override
    public boolean createReportWithPhoto(Report report, File media) {
        Logs.method(this, "report: " + report);
        try {
            ReportPayload requestPayload = new ReportPayload(report);
            // The file goes in the multipart part "photo" under its own file name, beside the
            // "report" part that ReportContract declares.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), media);
            MultipartBody.Part mediaPart = MultipartBody.Part.createFormData("photo", media.getName(), requestFile);
            Response<ResponseBody> response = client.createReportWithPhoto(requestPayload, mediaPart).execute();
            return onReportSent(response);
        } catch (IOException e) {
            ExceptionsHandler.handle(e);
            return false;
        }
    }

    @Override
    public List<Report> inBounds(Bounds bounds) {
        Logs.method(this);

        try {
            // The arguments follow the contract's west, east, north, south order, and the
            // contract's fixed URL limits results to four hazard codes. A null box throws inside
            // this try and ends as an empty list.
            Call<ResponseBody> request = client.getReports(bounds.west, bounds.east, bounds.north, bounds.south);
            Response<ResponseBody> response = request.execute();
            if (response.isSuccessful()) {
                Gson gson = GsonBuilders.getInstance();
                // The contract declares a raw ResponseBody, so the body is read as text and parsed
                // here with the shared Gson instance.
                ReportListPayload reportListPayload = gson.fromJson(response.body().string(), ReportListPayload.class);
                return reportListPayload.toReports();
            } else {
                // A non-2xx status becomes an exception that is reported, and the caller gets an
                // empty list, the same result as no reports.
                ClientFailure clientFailure = ClientFailure.fromRetrofitResponse(request, response);
                ExceptionsHandler.handle(clientFailure.toException());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
            return new ArrayList<>();
        }
    }

    @Override
    public void getUserReports(final NornetorCallback<List<Report>> callback) {
        Logs.info(this, "getUserReports");
        // The current user's id is sent as creatorId, so accountManager.getUser() must return a
        // user. The inner NornetorCallback receives the parsed payload or a ClientFailure.
        client.getUserReports(accountManager.getUser().getId()).enqueue(new CommonRetrofitCallback<>(context, new NornetorCallback<ReportListPayload>() {
            @Override
            public void onSuccess(ReportListPayload reportListPayload) {
                List<Report> reports = reportListPayload.toReports();
                if (callback != null) {
                    callback.onSuccess(reports);
                } else {
                    bus.post(new GetUserReportsSuccessEvent(reports));
                }
            }

            @Override
            public void onFailure(ClientFailure failure) {
                // On a retryable failure, this method is called again, which re-reads the user id
                // and keeps the same callback. There is no retry count, so each retryable failure
                // leads to another attempt.
                if (failure.isRetryable()) {
                    getUserReports(callback);
                } else {
                    if (callback != null) {
                        callback.onFailure(failure);
                    } else {
                        bus.post(new GetUserReportsFailedEvent(failure));
                    }
                }
            }
        }));
    }

    @Override
    public void getReportTypes(final NornetorCallback<List<ReportType>> callback) {
        Logs.method(this);
        client.getReportTypes().enqueue(new CommonRetrofitCallback<>(context, new NornetorCallback<ReportTypeListPayload>() {
            @Override
            public void onSuccess(ReportTypeListPayload reportTypeListPayload) {
                List<ReportType> reportTypes = reportTypeListPayload.toReportTypes();
                // The types are saved before anyone is told, so a listener such as
                // SimpleReportManager finds the repository filled when onSuccess runs.
                reportTypeRepository.save(reportTypes);
                if (callback != null) {
                    callback.onSuccess(reportTypes);
                } else {
                    bus.post(new GetReportTypesSuccessEvent(reportTypes));
                }
            }

            @Override
            public void onFailure(ClientFailure failure) {
                // Retries the same way as getUserReports: a retryable failure repeats the request,
                // and any other failure goes to the callback or the bus.
                if (failure.isRetryable()) {
                    getReportTypes(callback);
                } else {
                    if (callback != null) {
                        callback.onFailure(failure);
                    } else {
                        bus.post(new GetReportTypesFailedEvent(failure));
                    }
                }
            }
        }));
    }
}
