/*
 * Collects the client's server calls as static methods, grouped by feature into nested static
 * classes that hold no fields of their own. Most methods pass a Context and a request object, with
 * a fixed action name, to BaseWebAgent.getRequestResultByAction, then give the returned string to
 * the constructor of a result type that parses it. PassCode instead builds its JSON with
 * JSONPasrser and posts through WebService.getResponseByType to a fixed endpoint, and GoogleApi
 * hands off to GoogleMapApi. Some wrappers catch any Exception and return null, while others let
 * exceptions reach the caller, so callers must know which kind they call.
 */
package com.tortafen.lib.telematics.web;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;
import com.tortafen.lib.telematics.model.Geocoder.LocationQueryResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.account.web.parse.GetCarBrandModelParse;
import com.tortafen.model.DownloadFavoriteResult;
import com.tortafen.lib.telematics.model.web.reponse.EmptyWebResult;
import com.tortafen.lib.telematics.model.web.reponse.GetLatestCarPositionResult;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.MemberLastUpdateResult;
import com.tortafen.lib.telematics.model.web.reponse.ReservedInsertResult;
import com.tortafen.account.web.parse.UpdateUserCarInformationParse;
import com.tortafen.account.web.parse.GetUserOwnCarsParse;
import com.tortafen.account.web.parse.CheckRegisterParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsAgreeResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckByUseridResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckResult;
import com.tortafen.model.BackupHomeAndOfficeResult;
import com.tortafen.model.webdata.response.kmpt.GetKmptCameraResult;
import com.tortafen.model.webdata.response.kmpt.GetKmptRoadResult;
import com.tortafen.model.webdata.response.kmpt.KmptCctvInfoByNodeIdResult;
import com.tortafen.model.webdata.response.kmpt.KmptRoadByRoudIdMainResult;
import com.tortafen.lib.telematics.model.web.reponse.market.PlusStoreBasicServiceResult;
import com.tortafen.lib.telematics.model.web.reponse.news.CarNewsResponseResult;
import com.tortafen.lib.telematics.model.web.reponse.purchase.PurchaseHistoryResult;
import com.tortafen.lib.telematics.model.web.reponse.rescue.CarAssistanceResult;
import com.tortafen.lib.telematics.model.web.reponse.reserve.ReservedDeleteResult;
import com.tortafen.lib.telematics.model.web.reponse.reserve.ReservedNaviResult;
import com.tortafen.lib.telematics.model.web.reponse.reserve.ReservedRemoveAllResult;
import com.tortafen.lib.telematics.model.web.reponse.search.AddressSearchResult;
import com.tortafen.lib.telematics.model.web.reponse.search.PoiSearchResult;
import com.tortafen.lib.telematics.model.web.reponse.weather.WeatherLatLonResult;
import com.tortafen.lib.telematics.model.web.request.CarBrandModelRequset;
import com.tortafen.model.json.EmptyRequest;
import com.tortafen.lib.telematics.model.web.request.FavoriteBackupInfo;
import com.tortafen.lib.telematics.model.web.request.GetLatestCarPositionRequest;
import com.tortafen.lib.telematics.model.web.request.UpdateUserCarInformationRequset;
import com.tortafen.lib.telematics.model.web.request.WebChangeNewPasswordRequest;
import com.tortafen.lib.telematics.model.web.request.WebCheckForgetPasswordCaptchaRequest;
import com.tortafen.lib.telematics.model.web.request.WebCheckRegisterRequest;
import com.tortafen.lib.telematics.model.web.request.WebSendForgetPasswordCaptchaRequest;
import com.tortafen.lib.telematics.model.web.request.account.LocalKingUserDataRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsAgreeRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckByUseridRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckRequest;
import com.tortafen.model.webdata.request.KmptCctvByNode;
import com.tortafen.model.webdata.request.KmptRoadId;
import com.tortafen.model.json.TmcRoadGetKmptRoad;
import com.tortafen.model.json.TmcRoadKmptCameraId;
import com.tortafen.lib.telematics.model.web.request.market.GetPlusServiceListRequest;
import com.tortafen.lib.telematics.model.web.request.news.CarNewsRequest;
import com.tortafen.lib.telematics.model.web.request.purchase.PurchaseHistoryRequest;
import com.tortafen.lib.telematics.model.web.request.rescue.RoadAssistanceRequest;
import com.tortafen.lib.telematics.model.web.request.reserve.ReservedDeleteRequest;
import com.tortafen.lib.telematics.model.web.request.reserve.ReservedGetListRequest;
import com.tortafen.lib.telematics.model.web.request.reserve.ReservedInsertRequest;
import com.tortafen.lib.telematics.model.web.request.reserve.ReservedRemoveAllRequest;
import com.tortafen.lib.telematics.model.web.request.search.AddressSearchRequest;
import com.tortafen.lib.telematics.model.web.request.search.PoiSearchRequest;
import com.tortafen.lib.telematics.model.web.request.weather.WeatherLatLonRequest;
import com.tortafen.lib.telematics.utility.DebugHelper;
import com.tortafen.lib.telematics.utility.GoogleMapApi;
import com.tortafen.utility.encode.TokenEncode;
import com.tortafen.web.JSONPasrser;
import com.tortafen.web.WebItem;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The action string in each call selects the server operation and need not match the Java method
 * name, so a method can be renamed freely but a changed string reaches a different operation.
 */
public class WebAgent extends BaseWebAgent{

    /**
     * Packs the five car fields into one request in the order the UpdateUserCarInformationRequset
     * constructor takes them, so swapping brand, model or year here sends them under the wrong
     * keys.
     */
    public static UpdateUserCarInformationParse updateUserCarInformation(Context ctx, String hardwareKey, String brand, String model, String year, String orderMainID) {
        UpdateUserCarInformationRequset updateUserCarInformationRequset =
                new UpdateUserCarInformationRequset(hardwareKey, brand, model, year, orderMainID);
        
        // Exceptions from the request are not caught here; any failure reaches the caller rather
        // than producing a null result.
        String result = BaseWebAgent.getRequestResultByAction(ctx, updateUserCarInformationRequset,"UpdateUserCarInformation");
        return new UpdateUserCarInformationParse(result);
    }

    /**
     * Builds a fresh request object on each call, so the caller supplies nothing but the Context.
     */
    public static GetCarBrandModelParse getCarBrandModelList(Context ctx) {
        CarBrandModelRequset requset = new CarBrandModelRequset();
        String result = BaseWebAgent.getRequestResultByAction(ctx,requset,"CarBrandModelList");
        return new GetCarBrandModelParse(result);
    }

    /**
     * Declares the checked RequestFailException, so callers must catch or declare it even though
     * the body shown only forwards the request and parses the reply.
     */
    public static GetUserOwnCarsParse getUserCars(Context ctx,EmptyRequest emptyWebRequest) throws RequestFailException {
        String result = BaseWebAgent.getRequestResultByAction(ctx, emptyWebRequest, "GetUserOwnCars");
        return new GetUserOwnCarsParse(result);
    }

    /**
     * Passes the caller's request object through unchanged, so it must already carry whatever
     * fields the server needs to identify the car.
     */
    public static GetLatestCarPositionResult getLatestCarPosition(Context ctx,GetLatestCarPositionRequest getLatestCarPositionRequest) {
        String result = BaseWebAgent.getRequestResultByAction(ctx, getLatestCarPositionRequest, "GetLatestCarPosition");
        return new GetLatestCarPositionResult(result);
    }

    /**
     * This method and the next two return NoMessageParse, a reply type with no payload, and each
     * uses its own action name.
     */
    public static NoMessageParse sendForgetPasswordCaptcha(Context ctx,WebSendForgetPasswordCaptchaRequest webSendForgetPasswordCaptchaRequest) {
        String result = BaseWebAgent.getRequestResultByAction(ctx, webSendForgetPasswordCaptchaRequest, "SendForgetPasswordCaptcha");
        return new NoMessageParse(result);
    }

    public static NoMessageParse checkForgetPasswordCaptcha(Context ctx,WebCheckForgetPasswordCaptchaRequest webCheckForgetPasswordCaptchaRequest) {
        String result = BaseWebAgent.getRequestResultByAction(ctx, webCheckForgetPasswordCaptchaRequest, "CheckForgetPasswordCaptcha");
        return new NoMessageParse(result);
    }

    /**
     * Shares NoMessageParse with the two captcha calls, so a caller tells the replies apart only
     * by which method it called.
     */
    public static NoMessageParse changeNewPassword(Context ctx,WebChangeNewPasswordRequest webChangeNewPasswordRequest) {
        String result = BaseWebAgent.getRequestResultByAction(ctx, webChangeNewPasswordRequest, "ChangeNewPassword");
        return new NoMessageParse(result);
    }

    /**
     * Parses the registration check into CheckRegisterParse, which has its own reply type unlike
     * the password calls above.
     */
    public static CheckRegisterParse checkRegister(Context ctx, WebCheckRegisterRequest webCheckRegisterRequest) {
        String result = BaseWebAgent.getRequestResultByAction(ctx, webCheckRegisterRequest, "CheckRegister");
        return new CheckRegisterParse(result);
    }

    /**
     * Fetches a pass code without going through BaseWebAgent: each method builds a WebItem for the
     * "GetPass" action at a fixed base URL, creates the JSON body with a JSONPasrser helper, and
     * posts it with WebService.getResponseByType.
     */
    public static class PassCode {

        /**
         * Returns null when the post or the parse throws, because the catch only prints the stack
         * trace, so callers must check for null before using the result.
         */
        public static PassCodeResult getPassTypeDevice(String hardwareKey) {

            WebItem webItem = new WebItem("GetPass", "https://api.service.example/api/");
            // The first argument is null and the last is the constant 3, while the phone variant
            // below passes 2 in the same position; the two methods differ in this value and in the
            // helper used.
            String requestJSONData = JSONPasrser.getPassRequest(null, hardwareKey, 3);
            PassCodeResult resultPassCode = null;
            try {
                // A failure here skips the assignment below, leaving resultPassCode at its initial
                // null.
                String responeResult = WebService.getResponseByType(webItem, requestJSONData);
                resultPassCode = new PassCodeResult(responeResult);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return resultPassCode;
        }

        /**
         * Same flow as getPassTypeDevice but builds the body from phone, token and deviceId; also
         * returns null on any exception.
         */
        public static PassCodeResult getPassTypePhone(String phone,String token,String deviceId) {

            WebItem webItem = new WebItem("GetPass", "https://api.service.example/api/");
            String requestJSONData = JSONPasrser.getPassRequestByPhone(phone,token, deviceId ,2);
            PassCodeResult resultPassCode = null;
            try {
                String responeResult = WebService.getResponseByType(webItem, requestJSONData);
                resultPassCode = new PassCodeResult(responeResult);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return resultPassCode;
        }


        /**
         * Maps its arguments onto getPassTypePhone: phonePassword is turned into the token by
         * TokenEncode.getPhoneID, and hardWareKey is passed as the deviceId argument.
         */
        public static PassCodeResult getPassFromPhone(Context ctx, String hardWareKey, String phone, String phonePassword) {
            // The argument order differs from this method's own parameters, so reordering either
            // signature silently mixes up the key and the token.
            return getPassTypePhone(phone, TokenEncode.getPhoneID(phonePassword),hardWareKey);
        }

    }

    /**
     * Sends the push request and discards the server reply; any exception is printed and
     * swallowed, so a caller cannot tell whether the send worked.
     */
    public static void GSensorSendPush(Context ctx){
        try {
            // A new GSensorSendPush is created per call, so each send stamps its own current time
            // into the body.
            BaseWebAgent.getRequestResultByAction(ctx,new GSensorSendPush(),"GSensorSendPush");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request body for the G-sensor push, built from the inherited mPassCode and the time when the
     * body is created.
     */
    public static class GSensorSendPush extends BaseWebPostData {
        public GSensorSendPush() {
        }

        /**
         * Produces JSON of the form {"input_code": mPassCode, "input_datas": [{"EventEpoch":
         * millis}]}, where millis is the epoch time in milliseconds when getJsonResult is called,
         * not when the object was created.
         */
        @Override
        public String getJsonResult() {
            String result = null;
            try {
                JSONStringer jsonText = new JSONStringer();
                jsonText.object();
                // mPassCode comes from BaseWebPostData and is written as it is when the body is
                // built, so it must be set before the request is sent.
                jsonText.key("input_code").value(mPassCode);
                // key must be followed by exactly one value; the array opened next is that value,
                // and the braced block only groups the array's contents.
                jsonText.key("input_datas");
                {
                    jsonText.array();
                    jsonText.object();
                    // Each call reads the clock again, so calling getJsonResult twice on one
                    // object gives two different timestamps.
                    jsonText.key("EventEpoch").value(System.currentTimeMillis());
                    jsonText.endObject();
                }
                // The closing calls must mirror the opening ones in reverse order; JSONStringer
                // throws JSONException on a mismatch, which would make this method return null.
                jsonText.endArray();
                jsonText.endObject();
                result = jsonText.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null when JSONException was thrown, otherwise the finished JSON text.
            return result;
        }


    }

    /**
     * Weather lookup by coordinates, carried in WeatherLatLonRequest; exceptions are not caught.
     */
    public static class Weather {

        public static WeatherLatLonResult getWeatherByLatLng(Context ctx, WeatherLatLonRequest weatherLatLonRequest) {
            String result = BaseWebAgent.getRequestResultByAction(ctx, weatherLatLonRequest, "GetWeatherByLatLng");
            return new WeatherLatLonResult(result);
        }

    }

    /**
     * Road assistance lookup; returns null when the request or the parse throws, since the catch
     * only prints the trace.
     */
    public static class Rescue {
        public static CarAssistanceResult getRoadAssistance(Context context, RoadAssistanceRequest roadAssistanceRequest) {
            CarAssistanceResult carAssistanceResult = null;
            try {
                String result = BaseWebAgent.getRequestResultByAction(context, roadAssistanceRequest, "GetRoadAssistance");
                carAssistanceResult = new CarAssistanceResult(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return carAssistanceResult;
        }
    }

    /**
     * Car news lookup, catching every Exception and returning null on failure.
     */
    public static class News {
        public static CarNewsResponseResult getCarNewsService(Context context, CarNewsRequest carNewsRequest) {
            // Logs a fixed tag and message through DebugHelper before every request, whether or
            // not it later succeeds.
            DebugHelper.log("WebAgent", "getCarNewsService/取得車主快訊");
            CarNewsResponseResult carNewsResponseResult = null;
            try {
                String result = BaseWebAgent.getRequestResultByAction(context, carNewsRequest, "GetCarNews");
                carNewsResponseResult = new CarNewsResponseResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return carNewsResponseResult;
        }
    }

    /**
     * Order history lookup; returns null on any exception.
     */
    public static class Purchase {
        public static PurchaseHistoryResult getPurchaseHistory(Context context, PurchaseHistoryRequest purchaseHistoryRequest) {
            PurchaseHistoryResult purchaseHistoryResult = null;
            try {
                // Uses the "GetOrderMainByHardwarekey" action even though the method is named for
                // purchase history, so the request object must carry what that action expects.
                String result = BaseWebAgent.getRequestResultByAction(context, purchaseHistoryRequest, "GetOrderMainByHardwarekey");
                purchaseHistoryResult = new PurchaseHistoryResult(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return purchaseHistoryResult;
        }
    }

    /**
     * Store service list lookup; returns null when the request or the parse fails.
     */
    public static class Market {
        public static PlusStoreBasicServiceResult getPlusStoreBasicService(Context context, GetPlusServiceListRequest getPlusServiceListRequest) {
            PlusStoreBasicServiceResult plusStoreBasicServiceResult = null;
            try {
                String result = BaseWebAgent.getRequestResultByAction(context, getPlusServiceListRequest, "GetPlusStoreBasicService");
                plusStoreBasicServiceResult = new PlusStoreBasicServiceResult(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return plusStoreBasicServiceResult;
        }
    }

    /**
     * Search calls that let exceptions reach the caller; searchPoi and searchPOICarFixBrand take
     * the same request type and parse into the same result type.
     */
    public static class Search {
        public static PoiSearchResult searchPoi(Context context, PoiSearchRequest poiSearchRequest) {
            String result = BaseWebAgent.getRequestResultByAction(context, poiSearchRequest, "POISearch");
            return new PoiSearchResult(result);
        }

        public static AddressSearchResult searchAddress(Context context, AddressSearchRequest addressRequest) {
            String result = BaseWebAgent.getRequestResultByAction(context, addressRequest, "AddressSearch");
            return new AddressSearchResult(result);
        }

        /**
         * Differs from searchPoi only in the action name, so the same PoiSearchRequest can be sent
         * to either operation.
         */
        public static PoiSearchResult searchPOICarFixBrand(Context context, PoiSearchRequest poiSearchRequest) {
            String result = BaseWebAgent.getRequestResultByAction(context, poiSearchRequest, "POICarFixBrand");
            return new PoiSearchResult(result);
        }

    }

    /**
     * Road, node, CCTV and camera lookups, each a plain forward of the caller's request object
     * with no exception handling.
     */
    public static class Kmpt {
        public static GetKmptRoadResult getRoad(Context context, TmcRoadGetKmptRoad tmcRoadKmptRoad) {
            String result =
                    BaseWebAgent.getRequestResultByAction(context, tmcRoadKmptRoad, "GetKMPTRoadList");
            return new GetKmptRoadResult(result);
        }

        public static KmptRoadByRoudIdMainResult getKmptNodeByRoadId(Context context, KmptRoadId kmptRoadId) {
            String result =
                    BaseWebAgent.getRequestResultByAction(context, kmptRoadId, "GetKMPTNodeByRoadID");
            return new KmptRoadByRoudIdMainResult(result);
        }

        public static KmptCctvInfoByNodeIdResult getCctvByNodeId(Context context, KmptCctvByNode kmptByNode) {
            // Sends "GetKMPTCCTVByNodeOld", an action string that does not follow the method name,
            // so renaming it to match would change which server operation is reached.
            String result = BaseWebAgent.getRequestResultByAction(context, kmptByNode, "GetKMPTCCTVByNodeOld");
            return new KmptCctvInfoByNodeIdResult(result);
        }

        public static GetKmptCameraResult getCameraInfoById(Context ctx, TmcRoadKmptCameraId tmcRoadCameraId) {
            String result = BaseWebAgent.getRequestResultByAction(ctx,tmcRoadCameraId, "GetKMPTCamera");
            return new GetKmptCameraResult(result);
        }
    }

    /**
     * Create, list and delete calls for reserved navigation entries, each parsed into its own
     * result type.
     */
    public static class Reserved {
        public static ReservedNaviResult getReservedNaviList(Context ctx, ReservedGetListRequest reservedGetListRequest) {
            String result = BaseWebAgent.getRequestResultByAction(ctx, reservedGetListRequest, "GetReservedNavi");
            return new ReservedNaviResult(result);
        }

        public static ReservedInsertResult insertReservedNavi(Context ctx,ReservedInsertRequest reservedInsertRequest) {
            String result = BaseWebAgent.getRequestResultByAction(ctx, reservedInsertRequest, "InsertReservedNavi");
            return new ReservedInsertResult(result);
        }

        /**
         * Removes the entries named in the request; deleteAllReservedNavi below uses a different
         * request type and action.
         */
        public static ReservedDeleteResult deleteReservedNavi(Context ctx,
                                                              ReservedDeleteRequest reservedDeleteRequest) {
            String result = BaseWebAgent.getRequestResultByAction(ctx, reservedDeleteRequest, "DeleteReservedNavi");
            return new ReservedDeleteResult(result);
        }

        /**
         * The parameter is named reservedDeleteRequest but is a ReservedRemoveAllRequest, sent
         * under "RemoveAllReservedNavi".
         */
        public static ReservedRemoveAllResult deleteAllReservedNavi(Context ctx,
                ReservedRemoveAllRequest reservedDeleteRequest){
            String result = BaseWebAgent.getRequestResultByAction(ctx, reservedDeleteRequest, "RemoveAllReservedNavi");
            return new ReservedRemoveAllResult(result);
        }
    }

    /**
     * Thin wrapper so callers reach reverse geocoding through WebAgent; lat and lon are passed to
     * GoogleMapApi unchanged.
     */
    public static class GoogleApi {
        public static LocationQueryResult getAddressByLocation(Context ctx, double lat, double lon) {
            return GoogleMapApi.getAddressByLocation(ctx, lat, lon);
        }
    }

    /**
     * Favourite backup calls that all take a FavoriteBackupInfo and differ only in action name and
     * result type.
     */
    public static class Favorite {
        public static DownloadFavoriteResult getDownloadFavorites(Context ctx, FavoriteBackupInfo favoriteBackupInfo){

            String result = BaseWebAgent.getRequestResultByAction(ctx, favoriteBackupInfo, "DownloadFavorites");
            return new DownloadFavoriteResult(result);
        }
        /**
         * Parses the upload reply as a DownloadFavoriteResult, the same type as the download
         * reply, so callers read both replies through one type.
         */
        public static DownloadFavoriteResult getUploadFavorites(Context ctx, FavoriteBackupInfo favoriteBackupInfo){

            String result = BaseWebAgent.getRequestResultByAction(ctx, favoriteBackupInfo, "UploadFavorites");
            return new DownloadFavoriteResult(result);
        }
        /**
         * Returns MemberLastUpdateResult, the reply type to use when checking the server's copy
         * before choosing upload or download.
         */
        public static MemberLastUpdateResult checkLastFavorites(Context ctx, FavoriteBackupInfo favoriteBackupInfo){

            String result = BaseWebAgent.getRequestResultByAction(ctx, favoriteBackupInfo, "CheckLastFavorites");
            return new MemberLastUpdateResult(result);
        }
    }

    /**
     * Account data and home/office backup calls; none catch exceptions, so request or parse
     * failures reach the caller.
     */
    public static class Account {
        /**
         * Convenience overload that sends a fresh EmptyRequest under the same action as the
         * two-argument form.
         */
        public static LKUserDataResult getLocalKingUserData(Context context) {
            String reponeResult = BaseWebAgent.getRequestResultByAction(context, new EmptyRequest(), "GetLKUserData");
            return new LKUserDataResult(reponeResult);
        }

        /**
         * Lets the caller supply its own EmptyRequest instance, for example one already filled in
         * with inherited fields, instead of a new one.
         */
        public static LKUserDataResult getLocalKingUserData(Context context, EmptyRequest emptyWebRequest) {
            String reponeResult = BaseWebAgent.getRequestResultByAction(context, emptyWebRequest, "GetLKUserData");
            return new LKUserDataResult(reponeResult);
        }

        /**
         * Upload counterpart of getLocalKingUserData; the reply is parsed only as an
         * EmptyWebResult.
         */
        public static EmptyWebResult uploadLocalKingUserData(Context context, LocalKingUserDataRequest localKingUserDataRequest) {
            String reponeResult = BaseWebAgent.getRequestResultByAction(context, localKingUserDataRequest, "UpdateLKUserData");
            return new EmptyWebResult(reponeResult);
        }

        /**
         * Convenience overload that sends a fresh EmptyRequest under the same download action.
         */
        public static BackupHomeAndOfficeResult getUserHomeCompany(Context context){
            return getUserHomeCompany(context,new EmptyRequest());
        }

        /**
         * Download of the home and office entries, parsed into BackupHomeAndOfficeResult.
         */
        public static BackupHomeAndOfficeResult getUserHomeCompany(Context context, EmptyRequest request){
            String result = BaseWebAgent.getRequestResultByAction(context,
                    request, "NaviKingOption_HAC_Download");
            return new BackupHomeAndOfficeResult(result);
        }

        /**
         * Upload of the home and office entries using the request type nested in
         * FavoriteBackupInfo; the reply carries no data beyond EmptyWebResult.
         */
        public static EmptyWebResult uploadUserHomeCompany(Context context, FavoriteBackupInfo.HomeCompanyUpdateRequest request){
            String result = BaseWebAgent.getRequestResultByAction(context,
                    request, "NaviKingOption_HAC_Upload");
            return new EmptyWebResult(result);
        }
    }

    /**
     * Ad terms checks and agreement; each method returns null when the request or the parse
     * throws, since its catch only prints the trace.
     */
    public static class AdTerms {
        public static AdTermsCheckResult check(Context context, AdTermsCheckRequest adTermsCheckRequest) {
            AdTermsCheckResult adTermsCheckResult = null;
            try {
                String result = BaseWebAgent.getRequestResultByAction(context, adTermsCheckRequest, "AdTermsCheck");
                adTermsCheckResult = new AdTermsCheckResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return adTermsCheckResult;

        }

        /**
         * Records agreement through "AdTermsAgree"; a null return means the call or the parse
         * failed, not that the user declined.
         */
        public static AdTermsAgreeResult agree(Context context, AdTermsAgreeRequest adTermsAgreeRequest) {
            AdTermsAgreeResult adTermsAgreeResult = null;
            try {
                String result = BaseWebAgent.getRequestResultByAction(context, adTermsAgreeRequest, "AdTermsAgree");
                adTermsAgreeResult = new AdTermsAgreeResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return adTermsAgreeResult;

        }

        /**
         * Checks agreement status by user id through a separate action and request type from
         * check.
         */
        public static AdTermsCheckByUseridResult checkByUserid(Context context, AdTermsCheckByUseridRequest adTermsCheckByUseridRequest) {
            AdTermsCheckByUseridResult adTermsCheckByUseridResult = null;
            try {
                String result = BaseWebAgent.getRequestResultByAction(context, adTermsCheckByUseridRequest, "AdTermsCheckByUserid");
                adTermsCheckByUseridResult = new AdTermsCheckByUseridResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return adTermsCheckByUseridResult;

        }
    }
    /**
     * Checked exception with no fields or message; the shown code uses it only in the throws
     * clause of getUserCars.
     */
    public static class RequestFailException extends Exception{

    }
}
