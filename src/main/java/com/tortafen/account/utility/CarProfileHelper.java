/*
 * Guides the user through picking a car brand, model and year in three chained list dialogs, and
 * separately sends updated car details to the server. getCarBrandModelList fetches brand and model
 * data into carInfoList and then opens the brand dialog. Each pick stores its text in a field and
 * opens the next dialog, and the year pick hands all three values to CarProfileCallback. The show
 * methods therefore need carInfoList loaded first, and the year step needs setCarProfileCallback
 * called beforehand. updateCarInfo reports through CarProfileUpdateCallback, which must also be
 * set before its request completes.
 */
package com.tortafen.account.utility;

import android.app.Activity;
import android.content.Context;

import com.tortafen.account.model.CarModelServer;
import com.tortafen.account.model.UserOwnCarsInfo;
import com.tortafen.account.web.AutoKingDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.GetCarBrandModelParse;
import com.tortafen.account.web.parse.UpdateUserCarInformationParse;
import com.tortafen.account.web.post.CarBrandModelPost;
import com.tortafen.account.web.post.UpdateUserCarInformationPost;
import com.tortafen.account.widget.RegisterAlertDialog;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;

public class CarProfileHelper {

    /**
     * Selections kept between dialogs. Each stays null until its dialog reports a choice, and the
     * getters return them as they stand.
     */
    private String mCarBrandStr;
    private String mCarModelStr;
    private String mCarYearStr;

    public CarProfileCallback mCarProfileCallback;
    public CarProfileUpdateCallback mCarProfileUpdateCallback;
    /**
     * Server brand list. Its order defines the index that the brand dialog reports back and that
     * showCarModelDialog uses.
     */
    ArrayList<CarModelServer> carInfoList;

    public interface CarProfileCallback {
        void onFinish(String carBrand, String carModel, String carYear);
    }

    public interface CarProfileUpdateCallback {
        void onSuccess();
        void onFail();
    }

    public CarProfileHelper(Activity activity) {

    }

    public void setCarProfileCallback(CarProfileCallback carProfileCallback) {
        mCarProfileCallback = carProfileCallback;
    }

    public void setCarProfileUpdateCallback(CarProfileUpdateCallback carProfileUpdateCallback) {
        mCarProfileUpdateCallback = carProfileUpdateCallback;
    }

    /**
     * The fetch runs on a newly created cached thread pool. On success the list is stored and the
     * brand dialog opens; on failure only a network-error toast appears and no dialog is shown.
     */
    public void getCarBrandModelList(final Activity activity) {

        new AutoKingDialogWebAsyncTask<GetCarBrandModelParse>(activity, new WebAgentCallback<GetCarBrandModelParse>() {

            @Override
            public GetCarBrandModelParse getWebAgentResult() throws Exception {

                CarBrandModelPost carBrandModelPost = new CarBrandModelPost(activity);
                return WebAgent.getCarBrandModelData(activity, carBrandModelPost);
            }
        }).setWebCallback(new WebCallback<GetCarBrandModelParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(GetCarBrandModelParse result) {
                carInfoList = new ArrayList<>();
                carInfoList = result.getCarModeServerArrayList();

                // Opening the dialog only after the list is assigned guarantees that
                // showCarBrandDialog finds carInfoList filled.
                showCarBrandDialog(activity);
            }

            @Override
            public void onResultFail() {
                UtilityApi.showToast(activity, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {

            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void showCarBrandDialog(final Context context) {

        ArrayList<String> carBrandList = new ArrayList<>();
        // Brand names are upper-cased for display but kept in server order, so dialog position i
        // still matches carInfoList index i.
        for (int i = 0; i < carInfoList.size(); i++) {
            carBrandList.add(carInfoList.get(i).getBrandName().toUpperCase());
        }

        String[] infoList = carBrandList.toArray(new String[carBrandList.size()]);

        RegisterAlertDialog mCarBrandDialog = new RegisterAlertDialog(context,
                context.getString(R.string.register_choose_carinfo_brand), infoList);

        mCarBrandDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {

            @Override
            public void onTextChange(String text, int which) {
                // The stored brand is the text the dialog reports for the pick, while which is the
                // position used to look up that brand's models.
                mCarBrandStr = text;
                showCarModelDialog(context, which);
            }

            @Override
            public void onNextChange(int which) {

            }
        });

        mCarBrandDialog.show();
    }

    public void showCarModelDialog(final Context context, int choosePosition) {

        // Models come straight from the chosen brand's entry. A position outside carInfoList would
        // throw IndexOutOfBoundsException.
        ArrayList<String> carTypeList = carInfoList.get(choosePosition).getBrandModel();

        String[] infoList = carTypeList.toArray(new String[carTypeList.size()]);

        RegisterAlertDialog mCarTypeDialog = new RegisterAlertDialog(context,
                context.getString(R.string.register_choose_carinfo_type), infoList);

        mCarTypeDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {

            @Override
            public void onTextChange(String text, int which) {
                mCarModelStr = text;
                // Year choices don't depend on the brand or model, so no position is passed on.
                showCarYearDialog(context);
            }

            @Override
            public void onNextChange(int which) {

            }
        });

        mCarTypeDialog.show();
    }

    public void showCarYearDialog(Context context) {

        ArrayList<String> carYearList = new ArrayList<>();

        // Years run from the current year down to 1980 inclusive, newest first, giving (current
        // year − 1979) entries. For example, a current year ten past 1980 yields 11 entries,
        // ending with "1980".
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int startYear = 1980;
        for (int i = year; i >= startYear; i--) {

            carYearList.add(String.valueOf(i));
        }

        String[] infoList = carYearList.toArray(new String[carYearList.size()]);

        RegisterAlertDialog mCarYearDialog = new RegisterAlertDialog(context,
                context.getString(R.string.register_choose_carinfo_year), infoList);

        mCarYearDialog.setCallback(new RegisterAlertDialog.AlertDialogCallback() {
            @Override
            public void onTextChange(String text, int which) {
                mCarYearStr = text;
                // This is the only place the three selections are delivered together. If the chain
                // stops before this pick, this class never calls onFinish.
                mCarProfileCallback.onFinish(mCarBrandStr, mCarModelStr, mCarYearStr);

            }

            @Override
            public void onNextChange(int which) {

            }
        });

        mCarYearDialog.show();
    }

    public String getCarBrand() {
        return mCarBrandStr;
    }

    public String getCarModel() {
        return mCarModelStr;
    }

    public String getCarYear() {
        return mCarYearStr;
    }

    /**
     * Sends the given car info. Unlike the brand fetch, it starts with plain execute() rather than
     * a dedicated thread pool.
     */
    public void updateCarInfo(final Activity activity, final UserOwnCarsInfo userOwnCarsInfo) {
        new AutoKingDialogWebAsyncTask<UpdateUserCarInformationParse>(activity, new WebAgentCallback<UpdateUserCarInformationParse>() {

            @Override
            public UpdateUserCarInformationParse getWebAgentResult() throws Exception {

                UpdateUserCarInformationPost updateUserCarInformationPost = new UpdateUserCarInformationPost(activity, userOwnCarsInfo);

                return WebAgent.updateUserCarInformation(activity, updateUserCarInformationPost);

            }
        }).setWebCallback(new WebCallback<UpdateUserCarInformationParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(UpdateUserCarInformationParse result) {

                // Success is judged by whether the parse holds a JSON result string, so null
                // counts as failure even though the web call itself succeeded. Each branch shows
                // its own toast before notifying the callback.
                if(result.getJsonResultStr() == null) {

                    UtilityApi.showToast(activity, R.string.update_failed);
                    mCarProfileUpdateCallback.onFail();

                } else {
                    UtilityApi.showToast(activity, R.string.update_successfully);
                    mCarProfileUpdateCallback.onSuccess();
                }
            }

            @Override
            public void onResultFail() {

                // A failed web call follows the same failure path: a toast, then onFail.
                UtilityApi.showToast(activity, R.string.update_failed);
                mCarProfileUpdateCallback.onFail();
            }

            @Override
            public void onResultFinal() {

            }
        }).execute();
    }
}
