// The app's backend API as a Retrofit interface (paths served by the stand-in in stubs/; all relative).
package com.huafu.doraemon.command;

import java.util.ArrayList;

import account.AccountStatusResponse;
import app.banner.BannerItem;
import com.huafu.doraemon.data.response.BannerPictureResponse;
import com.huafu.doraemon.data.response.course.InfoPromoteResponse;
import cover.CoverRemindResponse;
import data.BaseSetting;
import data.HomeInfo;
import member.MemberInfo;
import model.CourseSchedule;
import model.PassCardResponse;
import model.QrTokenResponse;
import model.SearchFilter;
import model.UserSchedule;
import notice.StoreNotice;
import passcard.PasscardUsingResponse;
import request.CheckInRequest;
import request.FcmRequest;
import request.InOutRequest;
import request.PnIdRequest;
import result.SuccessInfo;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import store.StoreInfo;
import user.UpdatePnIdResponse;
import user.UserInfoResponse;

/**
 * Retrofit builds the implementation. Each method only returns a Call, and nothing is sent until
 * the caller executes or enqueues it. Paths resolve against the base URL of the Retrofit instance
 * that creates the interface.
 */
public interface API_command {

    /**
     * The appKey calls pass the key as a query parameter and send no Authorization header.
     */
    @GET("api/settings/base")
    Call<BaseSetting> BaseSettingImmediate(@Query("appKey") String appKey);

    @GET("api/stores/population")
    Call<ArrayList<StoreInfo>> CheckCurrentPopulation(@Query("appKey") String appKey);

    /**
     * The member token is sent as the Authorization header value as given, so the caller must
     * include any scheme prefix the server expects.
     */
    @GET("api/member/course-access")
    Call<ArrayList<BannerItem>> getCourseAccessList(@Query("appKey") String appKey,
                                                    @Header("Authorization") String memberToken);

    @GET("api/member/info")
    Call<MemberInfo> getMemberInfo(@Query("appKey") String appKey,
                                   @Header("Authorization") String memberToken);

    @GET("api/home")
    Call<HomeInfo> HomeAfterLogin(@Query("appKey") String appKey);

    @GET("api/v3/passcards")
    Call<PassCardResponse> PassCardInfo_v3(@Query("appKey") String appKey,
                                           @Query("companyCode") String companyCode);

    /**
     * The request object is serialized as the body by the converter registered on the Retrofit
     * instance.
     */
    @POST("api/checkin")
    Call<SuccessInfo> QRCodeCheckIn(@Query("appKey") String appKey, @Body CheckInRequest request);

    @POST("api/passcards/inout")
    Call<SuccessInfo> scanQRCodeInNOut(@Query("appKey") String appKey, @Body InOutRequest request);

    @GET("api/stores/notice")
    Call<StoreNotice> CheckStoreNotice(@Query("appKey") String appKey);

    /**
     * Uses PUT rather than POST. The access token travels in the header and the pnId in the body.
     */
    @PUT("api/member/pnid")
    Call<UpdatePnIdResponse> UserInfoPnId(@Header("Authorization") String accessToken,
                                          @Body PnIdRequest request);

    /**
     * Returns today's slides and their duration in a BannerPictureResponse; the caller must pass
     * the access token.
     */
    @GET("api/banners")
    Call<BannerPictureResponse> BannerPicture(@Header("Authorization") String accessToken);

    /** memNo is the company or store id; pnId is the member's phone account. */
    @GET("api/accounts/status")
    Call<AccountStatusResponse> getAccountStatus(@Query("memNo") String memNo,
                                                 @Query("pnId") String pnId);

    @GET("api/promotes")
    Call<ArrayList<InfoPromoteResponse.DataBean>> getPromoteInfo(@Header("Authorization") String accessToken);

    /**
     * A raw ArrayList leaves the element type to the converter. The suppression only silences the
     * raw-type warning.
     */
    @SuppressWarnings("rawtypes")
    @GET("api/rangers/tokens")
    Call<ArrayList> getRangerToken(@Header("Authorization") String accessToken);

    /**
     * Typed as Object, so the caller gets whatever generic structure the converter builds from the
     * reply.
     */
    @GET("api/gifts/popup")
    Call<Object> GiftPopup(@Header("Authorization") String accessToken);

    @POST("api/gifts/popup/read")
    Call<Object> GiftPopupRead(@Header("Authorization") String accessToken);

    /** Sent through FcmApiClient (base URL ending in fcm/). */
    @POST("send")
    Call<Object> sendTokenToFCM(@Body FcmRequest request);

    /**
     * The calls from here to getUserInfo identify the member by a storeId and userId query pair
     * instead of a header.
     */
    @GET("api/cover-remind")
    Call<CoverRemindResponse> CheckCoverRemind(@Query("storeId") String storeId,
                                               @Query("userId") String userId);

    @GET("api/passcards/using")
    Call<PasscardUsingResponse> getPasscardUsing(@Query("storeId") String storeId,
                                                 @Query("userId") String userId);

    @GET("api/users/info")
    Call<UserInfoResponse> getUserInfo(@Query("storeId") String storeId,
                                       @Query("userId") String userId);

    /**
     * Takes the company and branch codes as query parameters and needs no token.
     */
    @GET("api/qrcode/token")
    Call<QrTokenResponse> QRCodeToken(@Query("companyCode") String companyCode,
                                      @Query("branchCode") String branchCode);

    @GET("api/courses/search-filter")
    Call<SearchFilter> getSearchFilter(@Query("companyId") String companyId);

    @GET("api/courses/schedule")
    Call<ArrayList<CourseSchedule>> getCourseScheduleByDate(@Query("companyId") String companyId,
                                                            @Query("startDate") String startDate,
                                                            @Query("endDate") String endDate,
                                                            @Query("storeId") String storeId,
                                                            @Query("courseType") String courseType,
                                                            @Query("coachId") String coachId,
                                                            @Query("roomId") String roomId,
                                                            @Query("keyword") String keyword);

    /**
     * Returns the member's own schedule for a date range as a single UserSchedule rather than a
     * list.
     */
    @GET("api/courses/schedule/member")
    Call<UserSchedule> getCourseScheduleByDate_userInfo(@Query("companyId") String companyId,
                                                        @Query("memberId") String memberId,
                                                        @Query("startDate") String startDate,
                                                        @Query("endDate") String endDate);
}
