/*
 * The interface declares each server call for Retrofit, which ApiClient turns into an
 * implementation. Each method returns an RxJava2 Observable from the call adapter, so a request is
 * sent only on subscription and sent again on each new subscription. Gson parses each response
 * body into the declared bean type. Form fields are sent url-encoded under the names in the
 * annotations, and Retrofit leaves out a field whose value is null. The client's interceptor adds
 * the token header to every call here as well.
 */
package unnamed;

import com.example.yinleme.zhuanzhuandashi.bean.BannerBean;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean;
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean;
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.ReNewTimeBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesOCRBean;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The app's server API. Every call is a form POST relative to ApiClient.getBaseUrl(), except the
 *  conversion server's upload and polling, which take the full address. */
public interface ApiService {

    /**
     * Sends mobile and type as form fields; the same mobile number is later paired with the code
     * in bindPhone or loginByPhone.
     */
    @FormUrlEncoded
    @POST("api/user/sendSmsCode")
    Observable<BaseSocketBean> sendSmsCode(@Field("mobile") String mobile, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/user/bindPhone")
    Observable<BaseSocketBean> bindPhone(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * All four phone-login fields are strings; a null channel or package name is simply dropped
     * from the form.
     */
    @FormUrlEncoded
    @POST("api/user/loginByPhone")
    Observable<LoginBean> loginByPhone(@Field("mobile") String mobile, @Field("code") String code,
                                       @Field("channel") String channel, @Field("package_name") String packageName);

    /**
     * The one-key token travels in the form field "access_token", next to the mobile number.
     */
    @FormUrlEncoded
    @POST("api/user/loginByOneKey")
    Observable<LoginBean> loginByOneKey(@Field("access_token") String oneKeyToken, @Field("package_name") String packageName,
                                        @Field("mobile") String mobile, @Field("channel") String channel);

    /**
     * Third-party login sends the code received from WeChat together with a type that names the
     * provider.
     */
    @FormUrlEncoded
    @POST("api/user/loginByThird")
    Observable<LoginBean> loginByThird(@Field("code") String code, @Field("type") String type,
                                       @Field("channel") String channel, @Field("package_name") String packageName);

    /**
     * The token goes as a form field here, in addition to the header that the interceptor adds.
     */
    @FormUrlEncoded
    @POST("api/user/getUserInfo")
    Observable<MyBean> getUserInfo(@Field("token") String token);

    @FormUrlEncoded
    @POST("api/user/uploadConvertStatus")
    Observable<BaseSocketBean> uploadConvertStatus(@Field("user_id") String userId);

    @FormUrlEncoded
    @POST("api/app/getConfig")
    Observable<ConfigBean> getConfig(@Field("type") String type);

    @FormUrlEncoded
    @POST("api/app/getUpdateInfo")
    Observable<UpDataBean> getUpdateInfo(@Field("channel") String channel);

    @FormUrlEncoded
    @POST("api/app/getIconList")
    Observable<IconListBean> getIconList(@Field("type") String type, @Field("group") String group,
                                         @Field("app_flag") String appFlag, @Field("name") String name);

    @FormUrlEncoded
    @POST("api/app/getBanner")
    Observable<BannerBean> getBanner(@Field("platform") String platform);

    /**
     * Parses its answer into the same bean type as getBanner.
     */
    @FormUrlEncoded
    @POST("api/app/report")
    Observable<BannerBean> report(@Field("type") String type, @Field("platform") String platform);

    /**
     * Sends the version, the device model, the data and the error text as four plain form fields.
     */
    @FormUrlEncoded
    @POST("api/app/reportError")
    Observable<BaseSocketBean> reportError(@Field("version_name") String versionName, @Field("model") String model,
                                           @Field("data") String data, @Field("error") String error);

    @FormUrlEncoded
    @POST("api/package/getPackageList")
    Observable<PackageListBean> getPackageList(@Field("token") String token, @Field("channel") String channel,
                                               @Field("package_name") String packageName, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/package/getSinglePackage")
    Observable<SinglePackageBean> requestSinglePackage(@Field("token") String token, @Field("package_name") String packageName);

    @FormUrlEncoded
    @POST("api/package/getRenewTime")
    Observable<ReNewTimeBean> getRenewTime(@Field("package_id") String packageId);

    /**
     * Every argument is a string, including num, so quantities are sent exactly as the caller
     * formats them.
     */
    @FormUrlEncoded
    @POST("api/order/buyPackage")
    Observable<BuyPackBean> buyPackage(@Field("package_id") String packageId, @Field("num") String num,
                                       @Field("pay_type") String payType, @Field("channel") String channel,
                                       @Field("package_name") String packageName, @Field("system_info") String systemInfo,
                                       @Field("token") String token, @Field("handle_type") String handleType);

    @FormUrlEncoded
    @POST("api/file/getFileCount")
    Observable<FileCountBean> getFileCount(@Field("device_id") String deviceId, @Field("type") String type,
                                           @Field("status") String status, @Field("is_vip") String isVip,
                                           @Field("is_today") String isToday);

    /**
     * page is a string while limit is an int that Retrofit writes as decimal text, for example
     * limit 20 becomes "limit=20".
     */
    @FormUrlEncoded
    @POST("api/file/getFilesList")
    Observable<FilesListBean> getFilesList(@Field("keyword") String keyword, @Field("page") String page,
                                           @Field("status") String status, @Field("handle_type") String handleType,
                                           @Field("start_time") String startTime, @Field("end_time") String endTime,
                                           @Field("limit") int limit);

    /**
     * Records one conversion with ten form fields; server carries the conversion server's address
     * as a string.
     */
    @FormUrlEncoded
    @POST("api/file/addConvertRecord")
    Observable<BaseSocketBean> addConvertRecord(@Field("file_key") String fileKey, @Field("file_name") String fileName,
                                                @Field("server") String server, @Field("handle_type") String handleType,
                                                @Field("file_size") String fileSize, @Field("channel") String channel,
                                                @Field("device_id") String deviceId, @Field("system_version") String systemVersion,
                                                @Field("package_name") String packageName, @Field("version_name") String versionName);

    @FormUrlEncoded
    @POST("api/file/updateFileStatus")
    Observable<BaseSocketBean> updateFileStatus(@Field("token") String token, @Field("file_key") String fileKey,
                                                @Field("status") String status);

    @FormUrlEncoded
    @POST("api/file/updateDownloadRecord")
    Observable<BaseSocketBean> updateDownloadRecord(@Field("token") String token, @Field("file_key") String fileKey,
                                                    @Field("status") String status);

    @FormUrlEncoded
    @POST("api/file/markFileRead")
    Observable<BaseSocketBean> markFileRead(@Field("file_key") String fileKey);

    @FormUrlEncoded
    @POST("api/file/getDownloadInfo")
    Observable<DownFileInForBean> getDownloadInfo(@Field("file_key") String fileKey);

    /**
     * It has no fields, so it is a plain POST with an empty body and is not form-encoded.
     */
    @POST("api/convert/getServiceAddress")
    Observable<ServiceAddressBean> getServiceAddress();

    @POST
    Observable<UpFilesBean> uploadFile(@Body MultipartBody body, @Url String url, @Header("Referer") String referer);

    @FormUrlEncoded
    @POST
    Observable<CheckFileResultBean> checkFileResult(@Url String url, @Field("file_key") String fileKey,
                                                    @Field("handle_type") String handleType);

    /**
     * Unlike uploadFile, this path is relative, so the OCR upload goes to the base URL; the
     * multipart body is sent as built.
     */
    @POST("api/File/Upload")
    Observable<UpFilesOCRBean> uploadOcrFile(@Body MultipartBody body);

    /**
     * Queries the OCR result on the same host, using fileId, userId and sign form fields with
     * capitalised names.
     */
    @FormUrlEncoded
    @POST("api/File/Query")
    Observable<UpFilesOCRBean> checkOcrResult(@Field("fileId") String fileId, @Field("userId") String userId,
                                              @Field("sign") String sign);
}
