/*
 * Configures one screen for either a home or a company address, chosen from the entry type.
 * isHomeType picks which title, icon and texts updateViewsForType applies. The input-address
 * button opens the address search screen. The EntryType extra is removed from the intent after the
 * views are set and again on destroy.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;

public class UIInfoHomeOrCompany extends BaseActivity{

	private TextView notSetText;
	private Button inputAddrButton;
	private Button setLocationButton;
	private ImageView typeIcon;
    private TextView explainText;

	/**
	 * Builds the start intent with the entry type. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
	 * instance in the task and closes the activities above it.
	 */
	public static Intent createIntent(Context context, Class<? extends Activity> cls, int entryType){

		Intent intent = new Intent(context, cls);
		intent.putExtra("EntryType", entryType);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the EntryType extra is removed below.
		updateViewsForType();
		stopAppendCallingActivity();

        if(getIntent() != null)
            getIntent().removeExtra("EntryType");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(getIntent() != null)
            getIntent().removeExtra("EntryType");
    }
	
	private void updateViewsForType() {
		if(isHomeType()){
            getActionBar().setTitle(R.string.ui_name_login_go_home);

            typeIcon.setImageResource(R.drawable.icon_home);
            inputAddrButton.setText(R.string.ui_btn_set_home_addr);
            setLocationButton.setText(R.string.ui_btn_set_current_loc_to_home);
            notSetText.setText(R.string.ui_tv_not_set_home_yet);
            explainText.setText(R.string.ui_tv_home_info);
        }else{
            getActionBar().setTitle(R.string.ui_name_login_go_to_company);

            typeIcon.setImageResource(R.drawable.icon_office);
            inputAddrButton.setText(R.string.ui_btn_set_company_addr);
            setLocationButton.setText(R.string.ui_btn_set_current_loc_to_company);
            notSetText.setText(R.string.ui_tv_not_set_company_yet);
            explainText.setText(R.string.ui_tv_company_info);
        }

	}

	boolean isHomeType(){
		// Only the two home entry types count as home; every other value, the company types
		// included, gives the company texts.
		return mEntryType==ENTRY_TYPE_GO_HOME||mEntryType==ENTRY_TYPE_SETTING_HOME;
	}

    @Override
    public String getPageViewName() {

        if(isHomeType()){
            return getString(R.string.ga_page_view_pref_home_setting);
        }else{
            return getString(R.string.ga_page_view_pref_office_setting);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_home_or_company;
    }

    @Override
    public void findViews() {
        super.findViews();
        typeIcon = (ImageView)findViewById(R.id.my_type_icon);
        inputAddrButton = (Button)findViewById(R.id.btn_input_addr);
        setLocationButton = (Button)findViewById(R.id.btn_set_current_location);
        notSetText = (TextView)findViewById(R.id.tv_not_set_yet);
        explainText = (TextView)findViewById(R.id.tv_more_explain);
    }

    @Override
    public void setListener() {
        inputAddrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UIInfoMainA5i.createIntentWithLabel(UIInfoHomeOrCompany.this, R.string.ui_name_home_search_choose_setting);
                // FLAG_ACTIVITY_SINGLE_TOP replaces the CLEAR_TOP flag that createIntentWithLabel
                // may have set. If the search screen is already on top, it is reused instead of a
                // new one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void getBundle(Bundle savedState) {

    }
}
