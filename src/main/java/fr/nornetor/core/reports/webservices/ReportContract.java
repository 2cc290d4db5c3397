/*
 * Declares the Retrofit endpoints for reports under api/v2: creating a report as a JSON body or as
 * multipart with a photo, fetching report types, fetching reports in a box, and fetching one
 * creator's reports. Creation and the box query return a raw ResponseBody that the caller parses.
 * The other two return payload types built by Retrofit's configured converter.
 */
package fr.nornetor.core.reports.webservices;

import fr.nornetor.core.reports.webservices.payloads.ReportListPayload;
import fr.nornetor.core.reports.webservices.payloads.ReportPayload;
import fr.nornetor.core.reports.webservices.payloads.ReportTypeListPayload;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ReportContract {

    @POST("api/v2/reports")
    Call<ResponseBody> createReport(@Body ReportPayload report);

    @Multipart
    @POST("api/v2/reports")
    Call<ResponseBody> createReportWithPhoto(@Part("report") ReportPayload report, @Part MultipartBody.Part media);

    @GET("api/v2/report_types")
    Call<ReportTypeListPayload> getReportTypes();

    /**
     * The fixed query limits results to DANGEROUS, ROADWORK, ROAD_BLOCKED and POTHOLE reports, and
     * the four box parameters are appended to it.
     */
    @GET("api/v2/reports?report_type_codes[]=DANGEROUS&report_type_codes[]=ROADWORK&report_type_codes[]=ROAD_BLOCKED&report_type_codes[]=POTHOLE")
    Call<ResponseBody> getReports(
            @Query("west") Double west,
            @Query("east") Double east,
            @Query("north") Double north,
            @Query("south") Double south
    );

    @GET("api/v2/reports")
    Call<ReportListPayload> getUserReports(@Query("creatorId") String id);

}
