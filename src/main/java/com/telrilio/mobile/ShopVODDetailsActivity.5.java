package com.telrilio.mobile;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.servercalls.SendPackageGiftTask;
import com.telrilio.servercalls.SendServiceGiftTask;
import com.telrilio.servercalls.SendServiceVodGiftTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import model.PackageItem;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import java.util.ArrayList;
import java.util.Locale;

public class ShopVODDetailsActivity extends AppCompatActivity implements StatusCallback,StringQuadCallback
{
	MenuItem menuItem;
	ImageView posterImage, thumbnailImage;
	TextView descriptionText, durationView2, countView;
	RelativeLayout rootLayout;
	ImageButton backButton2, backButton3;
	ArrayList<String> stringList;
	
	ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
	DurationPriceAdapter episodeAdapter;
	MayAlsoLikeMoviesAdapter mayAlsoLikeAdapter;
	private Locale locale;
	ArrayList<ServiceItem> purchaseList;
	
	Bundle extras;
	Boolean isPurchased = false;  
	String serviceId = "";
	String videoId = "";
	
	int selectedIndex;
	ServiceItem selectedService;
	PackageItem selectedPackage;
	int selectedId;
	
	VideoInfo videoInfo = new VideoInfo();
	ServiceInfo subscriptionInfo = new ServiceInfo();
	boolean hasPending = false;
	boolean bought = false;
	boolean changed = false;
	ArrayList<ServiceItem> bundlePackages = new ArrayList<ServiceItem>();
	ArrayList<PackageItem> packageList = new ArrayList<PackageItem>();
	SharedPreferences preferences;
	boolean isRefreshing = false;
	EditText phoneInput;
	String genre;
	String paymentMode = "";


	@Override
	public void finish() {
		// Result 200 tells the caller to refresh after a purchase or a change; otherwise the
		// default result is left in place.
		if ((bought) || (changed)) {
			setResult(200,getIntent()); 
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("onActivityResult","1");
		Log.v("resultCode shop",""+requestCode);
		// Request 2000 is the purchase screen. A 200 result counts as bought and the view is
		// refilled. Any other result is still treated as bought, and the payment status is polled
		// only when the service asks for a payment check.
		if (requestCode == 2000) {
			if (resultCode==200) {
				bought = true;
				Log.v("Statussss", ""+videoInfo.status);
				fillView();
			} else {
				try {
					bought = true;
					// paymentCheck is compared on the field itself, so a null value throws; the
					// catch below then only logs the error.
					if ((subscriptionInfo != null) && (subscriptionInfo.paymentCheck.equals("1"))) {
						new PaymentStatusTask().execute(videoInfo.id);
					}

				} catch (Exception e) {
					Log.v("Exception",e.getMessage());
				}
			}

		}
		else if (requestCode == 23) {
			String phoneNo = null ;
			String name = null;
			if (resultCode==RESULT_OK) {
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					cursor.moveToFirst();
					int phoneIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int nameIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					phoneNo = cursor.getString(phoneIndex);
					phoneNo = phoneNo.replace(" ", "");
					phoneNo = phoneNo.replace("-", "");
					phoneNo = phoneNo.replace("(", "");
					phoneNo = phoneNo.replace(")", "");
					// Keeps only the last 9 digits after the separators are stripped, so a leading
					// country prefix or trunk zero is dropped; a number shorter than 9 characters
					// throws here, phoneNo stays as far as it got, and the dialog below still
					// opens.
					phoneNo = phoneNo.substring(phoneNo.length()-9);
					name = cursor.getString(nameIndex);
					Log.v("phoneNo",""+phoneNo);
				}
				catch (Exception e) {
					Log.v("contact Ex",""+e.getMessage());
				}
				
				final String finalNumber = phoneNo;
				try {
					
					AlertDialog.Builder builder=new AlertDialog.Builder(ShopVODDetailsActivity.this);
                    LayoutInflater li=getLayoutInflater();
                    final View view=li.inflate(R.layout.send_gift_layout, null);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    
                    ServicesDao servicesDao = new ServicesDao(ShopVODDetailsActivity.this);
                    servicesDao.open();
                    // Service and video are reloaded from the local databases before the dialog
                    // uses them; the video key is videoId and serviceId joined by an underscore.
                    subscriptionInfo = servicesDao.getServiceById(serviceId);
                    servicesDao.close();
                    
                    VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                    videoDatabase.open();
                    videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                    videoDatabase.close();
                    

                    PackageItem pkg = new PackageItem();
                    // The package is looked up only in refresh mode with a non-empty list, and
                    // selectedIndex must point inside packageList.
                    if ((isRefreshing) && (packageList.size() > 0)) {
                    	 VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                         vodPackageDao.open();
                         pkg = vodPackageDao.getPackageById(packageList.get(selectedIndex).id);
                         vodPackageDao.close();
					}

                    Button pickButton = (Button)view.findViewById(R.id.pick_contact);
					Button sendButton = (Button)view.findViewById(R.id.send);
					Button cancelButton = (Button)view.findViewById(R.id.cancel);
					TextView sendGift = (TextView) view.findViewById(R.id.sendgift);
					TextView textMessage = (TextView) view.findViewById(R.id.textview1);
					if (!isRefreshing) {
						String title = videoInfo.title;
						// With request 23 and no refresh, the dialog title comes from the video;
						// with request 22 it comes from the service name.
						textMessage.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+title+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
					}
					else {
						String title = pkg.title;
						textMessage.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+title+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
					}
					RelativeLayout chargingOption = (RelativeLayout) view.findViewById(R.id.charging_option_relativelayout);
					chargingOption.setVisibility(View.GONE);
					final AppCompatCheckBox airtime = (AppCompatCheckBox) view.findViewById(R.id.airtime_checkbox);
                    final AppCompatCheckBox mobileMoney = (AppCompatCheckBox) view.findViewById(R.id.mobilemoney_checkbox);

                    // Mobile money is offered only when the stored flag is exactly "1". Airtime
                    // ("0") is always the starting choice and is disabled, so the user can only
                    // switch to the other box.
                    String typo = preferences.getString(AppConfig.MOBILE_MONEY_KEY,"");
                    airtime.setChecked(true);
                    mobileMoney.setChecked(false);
                    paymentMode = "0";
                    airtime.setEnabled(false);
                    mobileMoney.setEnabled(true);
                    if (typo.equals("1")) {
						chargingOption.setVisibility(View.VISIBLE);
                    	mobileMoney.setText(getResources().getString(R.string.frommobilemony));
					}
					else {
						chargingOption.setVisibility(View.GONE);
					}

                    // These two listeners make the checkboxes act like radio buttons. paymentMode
                    // tracks the active choice, unchecking the active box re-checks it, and the
                    // checked box is the disabled one. The setChecked calls inside fire this same
                    // listener again, which settles the state the same way.
                    airtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airtime.setEnabled(false);
							mobileMoney.setEnabled(true);
							if (isChecked) {
								paymentMode = "0";
								mobileMoney.setChecked(false);
								airtime.setChecked(true);
							}
							else {
								if (paymentMode.equals("0")) {
									airtime.setChecked(true);
								}
								else {
									airtime.setEnabled(true);
									mobileMoney.setEnabled(false);
								}
							}
						}
					});
                    mobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airtime.setEnabled(true);
							mobileMoney.setEnabled(false);
							if (isChecked) {
								paymentMode = "1";
								airtime.setChecked(false);
								mobileMoney.setChecked(true);
							}
							else {
								if (paymentMode.equals("1")) {
									mobileMoney.setChecked(true);
								}
								else {
									airtime.setEnabled(false);
									mobileMoney.setEnabled(true);
								}
							}
						}
					});
					
					phoneInput = (EditText)view.findViewById(R.id.phonenumber);
					// The regex strips leading zeros but never the last character, so "0" stays
					// "0". If the contact lookup failed, finalNumber is null, this line throws,
					// and the outer catch only logs the error while the dialog is already showing.
					phoneInput.setText(AppConfig.COUNTRY_CODE+finalNumber.replaceFirst("^0+(?!$)", ""));
					
					sendButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// paymentMode is read again from the checkbox at send time, so what is
							// sent always matches the visible choice.
							if (mobileMoney.isChecked()) {
								paymentMode = "1";
							}
							else {
								paymentMode = "0";
							}
							genre = phoneInput.getText().toString();
							Log.v("GiftPhoneNum", ""+genre);
							InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

							if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
								// A number that does not match the operator pattern closes the
								// dialog and shows a failure. With no network, the dialog stays
								// open behind the Wi-Fi prompt.
								if (genre.matches(AppConfig.PHONE_PATTERN)) {
									if (!isRefreshing) {
										// Parameters are passed as key/value pairs. The VOD gift
										// uses duration, balance and object name from videoInfo as
										// reloaded above.
										new SendServiceVodGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"service_id",serviceId},
												new String[]{"duration",videoInfo.duration},new String[]{"balance",videoInfo.balance},new String[]{"object_name",videoInfo.objectName},new String[]{"gift_to",genre},
												new String[]{"payment_mode",paymentMode});
										Log.v("service_id", serviceId+" "+videoInfo.balance+" "+videoInfo.objectName+" "+genre);
										dialog.dismiss();
									}
									else if (isRefreshing) {
										selectedPackage = packageList.get(selectedIndex);
										new SendPackageGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id",selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},
												new String[]{"pkg_duration",selectedPackage.duration},new String[]{"gift_to",genre},new String[]{"payment_mode",paymentMode});
										dialog.dismiss();
									}
								}
								else{
									dialog.dismiss();
									AppUtils.showPurchaseConfirmation(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
								}
							}else {
								AppUtils.showWifiFirstAccessDialog(ShopVODDetailsActivity.this);
							}
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					Log.v("OnActivityResult gift ex",""+e.getMessage());
				}
			}
		}
		else if (requestCode == 22) {
			if (resultCode==RESULT_OK) {
				String phoneNo = null ;
				String name = null;
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);//here is selected number ,have not been formatted yet!
					cursor.moveToFirst();
					int phoneIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int nameIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					phoneNo = cursor.getString(phoneIndex);
					phoneNo = phoneNo.replace(" ", "");
					phoneNo = phoneNo.replace("-", "");
					phoneNo = phoneNo.replace("(", "");
					phoneNo = phoneNo.replace(")", "");
					// Same 9-digit tail rule as the gift dialog for request 23: a shorter number
					// throws and leaves phoneNo as it was before this line, possibly null.
					phoneNo = phoneNo.substring(phoneNo.length()-9);
					name = cursor.getString(nameIndex);
					Log.v("phoneNo",""+phoneNo);
				}
				catch (Exception e) {
					Log.v("contact Ex",""+e.getMessage());
				}

				final String finalNumber = phoneNo;
				try {

					AlertDialog.Builder builder=new AlertDialog.Builder(ShopVODDetailsActivity.this);
					LayoutInflater li=getLayoutInflater();
					final View view=li.inflate(R.layout.send_gift_layout, null);
					builder.setView(view);
					final AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();

					ServicesDao servicesDao = new ServicesDao(ShopVODDetailsActivity.this);
					servicesDao.open();
					subscriptionInfo = servicesDao.getServiceById(serviceId);
					servicesDao.close();

					VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
					videoDatabase.open();
					videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
					videoDatabase.close();


					PackageItem pkg = new PackageItem();
					if ((isRefreshing) && (packageList.size() > 0)) {
						VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
						vodPackageDao.open();
						pkg = vodPackageDao.getPackageById(packageList.get(selectedIndex).id);
						vodPackageDao.close();
					}

					Button pickButton = (Button)view.findViewById(R.id.pick_contact);
					Button sendButton = (Button)view.findViewById(R.id.send);
					Button cancelButton = (Button)view.findViewById(R.id.cancel);
					TextView sendGift = (TextView) view.findViewById(R.id.sendgift);
					TextView textMessage = (TextView) view.findViewById(R.id.textview1);
					if (!isRefreshing) {
						String title = subscriptionInfo.name;
						textMessage.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+title+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
					}
					else {
						String title = pkg.title;
						textMessage.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+title+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
					}
					RelativeLayout chargingOption = (RelativeLayout) view.findViewById(R.id.charging_option_relativelayout);
					chargingOption.setVisibility(View.GONE);
					final AppCompatCheckBox airtime = (AppCompatCheckBox) view.findViewById(R.id.airtime_checkbox);
					final AppCompatCheckBox mobileMoney = (AppCompatCheckBox) view.findViewById(R.id.mobilemoney_checkbox);

					String typo = preferences.getString(AppConfig.MOBILE_MONEY_KEY,"");
					airtime.setChecked(true);
					mobileMoney.setChecked(false);
					paymentMode = "0";
					airtime.setEnabled(false);
					mobileMoney.setEnabled(true);
					if (typo.equals("1")) {
						chargingOption.setVisibility(View.VISIBLE);
						mobileMoney.setText(getResources().getString(R.string.frommobilemony));
					}
					else {
						chargingOption.setVisibility(View.GONE);
					}

					airtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airtime.setEnabled(false);
							mobileMoney.setEnabled(true);
							if (isChecked) {
								paymentMode = "0";
								mobileMoney.setChecked(false);
								airtime.setChecked(true);
							}
							else {
								if (paymentMode.equals("0")) {
									airtime.setChecked(true);
								}
								else {
									airtime.setEnabled(true);
									mobileMoney.setEnabled(false);
								}
							}
						}
					});
					mobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airtime.setEnabled(true);
							mobileMoney.setEnabled(false);
							if (isChecked) {
								paymentMode = "1";
								airtime.setChecked(false);
								mobileMoney.setChecked(true);
							}
							else {
								if (paymentMode.equals("1")) {
									mobileMoney.setChecked(true);
								}
								else {
									airtime.setEnabled(false);
									mobileMoney.setEnabled(true);
								}
							}
						}
					});

					phoneInput = (EditText)view.findViewById(R.id.phonenumber);
					// A null finalNumber throws here after dialog.show(), leaving a visible dialog
					// whose buttons have no listeners attached.
					phoneInput.setText(AppConfig.COUNTRY_CODE+finalNumber.replaceFirst("^0+(?!$)", ""));

					sendButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (mobileMoney.isChecked()) {
								paymentMode = "1";
							}
							else {
								paymentMode = "0";
							}
							genre = phoneInput.getText().toString();
							InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

							if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
								if (genre.matches(AppConfig.PHONE_PATTERN)) {
									if (!isRefreshing) {
										// A service gift needs selectedIndex to be a valid index
										// into bundlePackages, otherwise this throws inside the
										// click handler.
										selectedService = bundlePackages.get(selectedIndex);
										new SendServiceGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"service_id",serviceId},
												new String[]{"duration",selectedService.duration},new String[]{"balance",selectedService.balance},new String[]{"disconnect_time",selectedService.disconnectTime},new String[]{"gift_to",genre},
												new String[]{"payment_mode",paymentMode});
									}
									else if(isRefreshing){
										selectedPackage = packageList.get(selectedIndex);
										new SendPackageGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id",selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},
												new String[]{"pkg_duration",selectedPackage.duration},new String[]{"gift_to",genre},new String[]{"payment_mode",paymentMode});
									}
									// Unlike the request 23 branch, the dialog is dismissed here
									// once after either task starts.
									dialog.dismiss();
								}
								else{
									dialog.dismiss();
									AppUtils.showPurchaseConfirmation(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
								}
							}else {
								AppUtils.showWifiFirstAccessDialog(ShopVODDetailsActivity.this);
							}
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					Log.v("OnActivityResult gift ex",""+e.getMessage());
				}
			}
		}
	}
}
