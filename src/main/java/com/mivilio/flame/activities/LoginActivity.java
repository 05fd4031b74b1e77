/*
 * Collects a user name, a phone number with a country code and a gender, then asks the user to
 * confirm the number and hands it to VerifyPhoneActivity. A tap on the login button disables it
 * and checks runtime permissions on API 23 and up, going straight on below that. letsGo then
 * checks the fields and the network and opens a confirm dialog. Choosing yes saves the profile to
 * the default SharedPreferences with phone_verified false and starts verification. Each path that
 * stops short makes the button clickable again, and onResume restores the form when the user comes
 * back.
 */
package com.mivilio.flame.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivilio.flame.App;
import com.mivilio.flame.R;
import com.mivilio.flame.core.utils.KeyboardUtils;
import com.mivilio.flame.util.SecurePreferences;
import com.mivilio.flame.utils.Constants;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.hbb20.CountryCodePicker;
import com.quickblox.users.model.QBUser;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

	
	/**
	 * Request code that links the permission request in checkAndRequestPermissions to the check in
	 * onRequestPermissionsResult; both must use this same constant.
	 */
	static final int PERMISSION_REQUEST_ALL = 30; //Used in check for permissions

	RadioGroup radioGroup;
	private EditText userNameEditText, phoneNumberText;
	CountryCodePicker ccp;
	LinearLayout btnLogin;
	private String android_id;
	AlertDialog.Builder builder;
	AlertDialog dialog;
	/**
	 * Set in letsGo just before saving: 1 when the checked radio label is "Male", 0 otherwise.
	 */
	int gender = 1;
	String   verificationCode;
	RelativeLayout userContainer;

	AVLoadingIndicatorView stylishProgress;
	QBUser userForSave;
	private String m_Text = "";
	/**
	 * Prefix added to the typed number; it stays "+1" until the picker reports a country change.
	 */
	String selected_country_code = "+1";

	public static boolean isLoginActivityRunning;
	com.google.android.gms.ads.AdView mAdView;
	AdView adView;
	InterstitialAd interstitialAd;
	LinearLayout linearAdsBanner;
	com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	public static void start(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Clears the BUSY flag in secure preferences each time this screen is created.
		SecurePreferences.setPreferenceBoolean(SecurePreferences.BUSY, false, LoginActivity.this);
		initUI();

		isLoginActivityRunning=true;

		linearAdsBanner=findViewById(R.id.linearAds);
	}



	private void initUI() {
		stylishProgress    = findViewById(R.id.stylishProgress);
		userContainer         = findViewById(R.id.userContainer);
		userNameEditText       = findViewById(R.id.username);
		phoneNumberText       = findViewById(R.id.phone_number);
		ccp = findViewById(R.id.ccp);

      	btnLogin              = findViewById(R.id.btnLogin);
      	btnLogin.setClickable(true);
		radioGroup  =   findViewById(R.id.radiogrounp);
		// The device's ANDROID_ID is read and stored in secure preferences under the ANDROID_ID
		// key.
		android_id =  Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		SecurePreferences.setPreference(SecurePreferences.ANDROID_ID,android_id,LoginActivity.this);
		PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot start the flow twice while the
				// permission request or the dialog is pending.
				btnLogin.setClickable(false);
				// Below API 23 permissions are granted at install time, so no runtime check is
				// made.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					letsGo();
				} else {
					// A false result means a system request is now open, and letsGo runs later
					// from onRequestPermissionsResult if it is granted.
					if (checkAndRequestPermissions()) {
						letsGo();

					}
				}

			}
		});
		ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
			@Override
			public void onCountrySelected() {
				//If you want to get Country Code . Store it in some variable and use it.
				selected_country_code = ccp.getSelectedCountryCodeWithPlus();

			}
		});

	}
	/**
	 * Requests only the permissions among camera, phone state and audio that are not yet granted,
	 * and returns true only when all three are already granted. For example, if only the camera is
	 * granted, a two-entry array is requested and the method returns false.
	 */
	private boolean checkAndRequestPermissions() {
		int recordAudio;
		int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int readPhoneState=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		recordAudio=ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		// Determine whether you have been granted a particular permission

		List<String> listPermissions = new ArrayList<>();


		if (camera != PackageManager.PERMISSION_GRANTED)
			listPermissions.add(Manifest.permission.CAMERA);
		if (readPhoneState != PackageManager.PERMISSION_GRANTED)
			listPermissions.add(Manifest.permission.READ_PHONE_STATE);
		if (recordAudio != PackageManager.PERMISSION_GRANTED)
			listPermissions.add(Manifest.permission.RECORD_AUDIO);
		if (!listPermissions.isEmpty()) {//If there are listed permissions in the array, ask for them
			ActivityCompat.requestPermissions(this, listPermissions.toArray(new String[listPermissions.size()]), PERMISSION_REQUEST_ALL);
			return false;
		}
		return true;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);


		// The length of grantResults matches how many permissions were requested (one to three),
		// so each branch checks exactly that many entries. Any denial shows the alert and
		// re-enables the button. An empty array, which Android returns when the request is
		// cancelled, only re-enables it.
		if (requestCode == PERMISSION_REQUEST_ALL) {

			if (grantResults.length > 2) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
					letsGo();
				else{
					App.getInstance().showAlert(this, getString(R.string.permission_title), getString(R.string.permission_message));
					btnLogin.setClickable(true);
				}
			}
			else if (grantResults.length > 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED )
					letsGo();
				else {
					App.getInstance().showAlert(this, getString(R.string.permission_title), getString(R.string.permission_message));
					btnLogin.setClickable(true);
					//To show an alert message
				}
			}
			else if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED )
					letsGo();
				else {
					App.getInstance().showAlert(this, getString(R.string.permission_title), getString(R.string.permission_message));
					btnLogin.setClickable(true);
					//To show an alert message
				}
			}
			else
				btnLogin.setClickable(true);
		}
	}
	/**
	 * Converts dp to pixels using the display density, e.g. 16 dp at density 2.0 gives 32 px; the
	 * cast drops any fraction.
	 */
	private int getPixelValue(int dpValue) {
		Resources resources = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.getDisplayMetrics());
	}

	/**
	 * Checks run in order: name, then phone, then network. The first failure re-enables the button
	 * and shows its alert, so only one message appears per tap.
	 */
	void letsGo( ){
		if (userNameEditText.getText().toString().equals("")) {
			btnLogin.setClickable(true);
			App.getInstance().showAlert(this, getResources().getString(R.string.username_req), getResources().getString(R.string.username_req_message));

		}
		else if (phoneNumberText.getText().toString().equals("")) {
			btnLogin.setClickable(true);
			App.getInstance().showAlert(this, getResources().getString(R.string.phone_req), getResources().getString(R.string.phone_req_message));
		}

		else if (Constants.isNetworkConnected(LoginActivity.this)) {
			// The form is hidden and the spinner shown while the dialog is open; the no button and
			// cancelling undo this.
			userContainer.setVisibility(View.GONE);
			stylishProgress.setVisibility(View.VISIBLE);
			// The gender is read from the label text of the checked button, compared without
			// regard to case.
			int selectedId = radioGroup.getCheckedRadioButtonId();
			RadioButton btnSex    = findViewById(selectedId);
			String sex=btnSex.getText().toString();
			if (sex.equalsIgnoreCase("Male")){
				gender = 1;
			}else {
				gender = 0;
			}
			hideKeyboard();

			// For example, code "+44" and typed "7700" give "+447700". The dialog shows "+44-7700"
			// with a dash, but the saved and passed value has none.
			final   String phoneNumber = selected_country_code + phoneNumberText.getText().toString();
			AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
			alert.setTitle(getResources().getString(R.string.confirm))
					.setMessage(selected_country_code+'-'+phoneNumberText.getText().toString()+" "+ getResources().getString(R.string.is_selected))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("user_name", userNameEditText.getText().toString());
							editor.putString("user_phone", phoneNumber);
							editor.putInt("user_gender", gender);
							editor.putBoolean("phone_verified", false);
							// commit writes synchronously, so the values are stored before the
							// next activity is launched.
							editor.commit();
							Intent i = new Intent(getApplicationContext(), VerifyPhoneActivity.class);
							// The number is passed as the "phoneNo" extra as well as being saved
							// under "user_phone".
							i.putExtra("phoneNo", phoneNumber);
							startActivity(i);

						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						// Declining brings back the form so the number can be edited and submitted
						// again.
						public void onClick(DialogInterface dialog, int whichButton) {
							userContainer.setVisibility(View.VISIBLE);
							stylishProgress.setVisibility(View.GONE);
							btnLogin.setClickable(true);
						}
					})
					// Back or a tap outside the dialog undoes the hiding the same way.
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							userContainer.setVisibility(View.VISIBLE);
							stylishProgress.setVisibility(View.GONE);
							btnLogin.setClickable(true);
						}
					}).show();
		}
		else {
			btnLogin.setClickable(true);
			App.getInstance().showAlert(LoginActivity.this, getResources().getString(R.string.internet_req), getResources().getString(R.string.internet_req_message));
		}
	}

	 
	 

	/**
	 * Each ad object is released only if it was set.
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Only the Google banner is paused here; onResume resumes it.
		if (mAdView != null) {
			mAdView.pause();
		}

		super.onPause();
	}
	 

	@Override
	protected void onResume() {

		super.onResume();
		// Resets the form on every return. For example, after the yes path the spinner is still
		// showing and the button is disabled, and coming back from VerifyPhoneActivity restores
		// both.
		userContainer.setVisibility(View.VISIBLE);
		stylishProgress.setVisibility(View.GONE);
		btnLogin.setClickable(true);

		if (mAdView != null) {
			mAdView.resume();
		}
	}


	/**
	 * Hides the soft keyboard through the username field's window.
	 */
	private void hideKeyboard() {
		KeyboardUtils.hideKeyboard(userNameEditText);
	}
}
