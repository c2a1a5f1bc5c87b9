/*
 * Builds an about screen that shows the app's text and version, the stored voucher's state, a
 * reward token count, a banner ad and a rewarded-ad button, plus a dialog for ordering vouchers.
 * onCreateView reads the server, ad, about and ad-unit settings from the local database once,
 * binds the views, chooses what to show from those settings, then calls updateTokenText,
 * loadBannerAd and loadRewardedAd in that order. isAdAllowed gates both ad loaders on the stored
 * voucher, while adConfig picks AdMob or AppLovin for each ad. The purchase dialog keeps its
 * choices in fragment fields that updateTotalPrice reads to show a running total, and rewards from
 * either network are saved through the session and shown in the token text.
 */
package com.cyrizo.verikode.activity.fragments.about;

import app.api.ServerApi;

import app.db.AppDatabaseHelper;

import app.personal.DateUtils;

import app.util.MessageHelper;

import com.cyrizo.verikode.R;

import com.cyrizo.verikode.tools.adaptor.ads.admob.AdSizeHelper;

import com.cyrizo.verikode.tools.adaptor.ads.applovin.AppLovinRewardedManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Objects;

public class AboutFragment extends Fragment {
	private RewardedAd rewardedAd;
	AdRequest adRequest;
	Activity hostActivity;
	LinearLayout voucherLayout;
	private FrameLayout applovinContainer, admobContainer;
	TextView voucherTitleText, lifeText, limitText, versionText, tokenText, aboutText;
	EditText voucherInput, quantityInput;
	Button voucherButton, reviewButton, rewardButton;
	private AdView admobBannerView;
	/**
	 * Settings maps read once in onCreateView from the local database; later code reads keys such
	 * as "reward_status", "banner", "unit", "voucher" and "about" from them as strings.
	 */
	HashMap appConfig, adConfig, aboutInfo, admobBannerUnits, applovinBannerUnits, rewardAdUnits;
	ServerApi voucherHelper;
	AppDatabaseHelper session;
	AppLovinRewardedManager  appLovinRewardAds;
	private MaxAdView applovinBannerView;
	/**
	 * Despite the names, nikQuantity, npwpQuantity and adsQuantity hold the price parsed from the
	 * dialog's price text while the matching box is ticked, else 0; multiplier is the spinner
	 * position plus one. minLimit is never changed here, so it stays 0.
	 */
	int nikQuantity = 0, npwpQuantity = 0, adsQuantity = 0, multiplier = 0, minLimit = 0;
	String npwpStatus = "-", nikStatus = "-", adsStatus = "-";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		session = new AppDatabaseHelper(getContext());
		adConfig = session.getFirstAds();
		appConfig = session.getServer();
		aboutInfo = session.getAbout();
		admobBannerUnits = session.getAdsContain("admob", "banner");
		rewardAdUnits = session.getAdsContain("admob", "reward");
		applovinBannerUnits = session.getAdsContain("applovin", "banner");
		voucherHelper = new ServerApi(getContext());
		voucherLayout = rootView.findViewById(R.id.layoutVoucher);
		voucherInput = rootView.findViewById(R.id.inputVoucher);
		voucherTitleText = rootView.findViewById(R.id.txtVoucher);
		lifeText = rootView.findViewById(R.id.txtLife);
		limitText = rootView.findViewById(R.id.txtLimit);
		voucherButton = rootView.findViewById(R.id.vyrButton);
		reviewButton = rootView.findViewById(R.id.rwButton);
		versionText = rootView.findViewById(R.id.txtVersion);
		tokenText = rootView.findViewById(R.id.txtToken);
		rewardButton = rootView.findViewById(R.id.rwdButton);
		aboutText = rootView.findViewById(R.id.txtTentang);
		// The review button starts hidden and disabled; nothing in this class shows it again, and
		// only loadHrgaPrices receives it.
		reviewButton.setVisibility(View.GONE);
		reviewButton.setEnabled(false);
		// A voucher setting of "0" hides the whole voucher area. Otherwise the area stays visible
		// only when review is "0", and the price list is then loaded.
		if (appConfig.get("voucher").equals("0")) {
			voucherLayout.setVisibility(View.GONE);
		} else {
			voucherLayout.setVisibility(View.VISIBLE);
			if (appConfig.get("review").equals("0")) {
				voucherHelper.loadHrgaPrices(reviewButton);
			} else {
				voucherLayout.setVisibility(View.GONE);
			}
		}
		adRequest = new AdRequest.Builder().build();
		applovinContainer = rootView.findViewById(R.id.adContainerApplovin);
		applovinBannerView = new MaxAdView((String) applovinBannerUnits.get("unit"), getActivity());
		// The AppLovin banner container is emptied, filled and hidden; loadBannerAd makes it
		// visible only when AppLovin is the chosen banner network.
		applovinContainer.removeAllViews();
		applovinContainer.addView(applovinBannerView);
		applovinContainer.setVisibility(View.GONE);
		admobContainer = rootView.findViewById(R.id.adContainerAdmob);
		admobBannerView = new AdView(getContext());
		admobBannerView.setAdUnitId((String) admobBannerUnits.get("unit"));
		admobBannerView.setAdSize(AdSizeHelper.getAdSize(getActivity()));
		admobContainer.removeAllViews();
		admobContainer.addView(admobBannerView);
		hostActivity = getActivity();
		appLovinRewardAds = new AppLovinRewardedManager();
		// An AppLovin rewarded ad is requested at once, whatever the network setting, so it can
		// serve as the fallback in RewardClickListener.
		appLovinRewardAds.loadRewardedAd(hostActivity);
        // Shows only the bare count for now; updateTokenText later in this method replaces it with
        // the count followed by "Token".
        tokenText.setText(session.countRewards() + "");
		if (Objects.equals(adConfig.get("reward_status"), "true")) {
			rewardButton.setVisibility(View.VISIBLE);
		} else {
			rewardButton.setVisibility(View.GONE);
		}
        // Html.fromHtml folds plain newlines into spaces, so each one becomes a br tag to keep the
        // line breaks of the stored text.
        aboutText.setText(Html.fromHtml(((String) aboutInfo.get("about")).replace("\n", "<br>")));
        PackageManager packageManager = requireContext().getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(requireContext().getPackageName(), 0);
            // For a version name of 1.2 this shows "v1.2"; if the package is not found, the error
            // is logged and the text is left as the layout had it.
            versionText.setText("v" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("TAG", "An error occurred", e);
		}
		voucherButton.setOnClickListener(new VoucherClickListener());
		reviewButton.setOnClickListener(new PurchaseDialogListener());
		rewardButton.setOnClickListener(new RewardClickListener());
		if (!session.hasVoucher()) {
			voucherTitleText.setVisibility(View.GONE);
			limitText.setVisibility(View.GONE);
			lifeText.setVisibility(View.GONE);
		} else {
			HashMap voucherData = session.getVoucher();
			voucherInput.setText((String) voucherData.get("voucher"));
			// A stored voucher whose code contains "ADS" hides the detail texts and empties the
			// input; otherwise status "A" shows the active title, limit and the day name of its
			// life date, and any other status shows only the inactive title.
			if (((String) voucherData.get("voucher")).trim().contains("ADS")) {
				voucherTitleText.setVisibility(View.GONE);
				limitText.setVisibility(View.GONE);
				lifeText.setVisibility(View.GONE);
				voucherInput.getText().clear();
			} else if (Objects.equals(voucherData.get("status"), "A")) {
				new DateUtils();
				voucherTitleText.setText(getString(R.string.voucher_aktif));
				limitText.setText(getString(R.string.title_limit, voucherData.get("limit")));
				lifeText.setText(getString(R.string.title_life, DateUtils.getDayName((String) voucherData.get("life"))));
				session.showVoucherDetail(lifeText, getContext());
			} else {
				voucherTitleText.setText(getString(R.string.voucher_tidak_aktif));
				limitText.setVisibility(View.GONE);
				lifeText.setVisibility(View.GONE);
			}
		}
		updateTokenText();
		loadBannerAd();
		loadRewardedAd();
		return rootView;
	}

	// True when an active voucher with the ADS option suppresses ads for the given check type
	private boolean isAdAllowed(String checkType) {
		if (session.hasVoucher()) {
			HashMap v = session.getVoucher();
			if (Objects.equals(v.get("status"), "A") && session.hasVoucherDetail("ADS")) {
				if(((String) v.get("voucher")).trim().startsWith("LIMIT")) {
					if(checkType.equals("simpan")) {
						return false;
					}

					if(checkType.equals("banner")) {
						return false;
					}

					if(checkType.equals("cari")) {
						if(Integer.parseInt((String) v.get("limit")) < minLimit) {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads a banner only when isAdAllowed returns false and banners are switched on; a "banner"
	 * value other than "admob" picks AppLovin, whose container is shown and set to refresh by
	 * itself.
	 */
	private void loadBannerAd() {
		if (!isAdAllowed("banner")) {
			if (Objects.equals(adConfig.get("banner_status"), "true")) {
				if (Objects.equals(adConfig.get("banner"), "admob")) {
					admobBannerView.loadAd(adRequest);
				} else {
					applovinContainer.setVisibility(View.VISIBLE);
					applovinBannerView.loadAd();
					applovinBannerView.startAutoRefresh();
				}
			}
		}
	}

	/**
	 * Total is the sum, over the three options, of price times quantity times multiplier. For
	 * example, a ticked price of 5000, quantity 3 and the second spinner item (multiplier 2) give
	 * 5000 * 3 * 2 = 30000, shown as "Rp30000,-". An empty quantity counts as 0, so the total
	 * reads "Rp0,-".
	 */
	private void updateTotalPrice(TextView totalPriceTextView) {
		int quantity = 0;
		if (!quantityInput.getText().toString().trim().equals("")) {
			quantity = Integer.parseInt(quantityInput.getText().toString().trim());
		}
		int nik = nikQuantity * quantity;
		nik = nik * multiplier;
		int npwp = npwpQuantity * quantity;
		npwp = npwp * multiplier;
		int ads = adsQuantity * quantity;
		ads = ads * multiplier;
		totalPriceTextView.setText("Rp" + (nik  + npwp + ads) + ",-");
	}

	/**
	 * Counts AdMob rewarded-ad load failures since the last delayed retry; only that delayed retry
	 * sets it back to 0, a successful load does not.
	 */
	int retryCount = 0;
	public void loadRewardedAd() {
		// Skips loading when the fragment is detached, because requireContext would throw, and
		// when isAdAllowed("token") reports that the voucher suppresses reward ads.
		if (!isDetached() && !isAdAllowed("token")) {
			if (Objects.equals(adConfig.get("reward_status"), "true")) {
				if (Objects.equals(adConfig.get("reward"), "admob")) {
					RewardedAd.load(requireContext(), (String) rewardAdUnits.get("unit"), adRequest, new RewardedAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError adError) {
							rewardedAd = null;
							// Retry right away up to five times, then wait 15 seconds and start over
							if (retryCount < 5) {
								loadRewardedAd();
								// Each quick AdMob retry also asks for an AppLovin rewarded ad if
								// that one is not ready, so the click handler has a fallback.
								if (!appLovinRewardAds.rewardedAd.isReady()) {
									appLovinRewardAds.loadRewardedAd(getActivity());
								}
							} else {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										retryCount = 0;
										loadRewardedAd();
									}
								}, 15000);
							}
							retryCount++;
						}

						@Override
						public void onAdLoaded(@NonNull RewardedAd ad) {
							// The callbacks reload after a dismissal or a failed show, so one ad
							// is kept ready; the token text is refreshed on dismissal, after the
							// reward has been saved.
							rewardedAd = ad;
							rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									loadRewardedAd();
									updateTokenText();
								}

								@Override
								public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
									loadRewardedAd();
								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Cleared once shown, so a second click cannot show the same
									// AdMob ad again before the next load.
									rewardedAd = null;
								}
							});
						}
					});

				} else {
					appLovinRewardAds.loadRewardedAd(getActivity());
				}
			}
		}
	}

	/**
	 * Each branch makes the token text visible with the saved reward count, a newline and "Token",
	 * e.g. "3\nToken".
	 */
	public void updateTokenText() {
		if (session.hasVoucher()) {
			HashMap voucherData = session.getVoucher();
			if (Objects.equals(voucherData.get("status"), "A")) {
				if(session.hasVoucherDetail("NIK") || session.hasVoucherDetail("NPWP")) {
					tokenText.setVisibility(View.VISIBLE);
					String token = session.countRewards() + "\nToken";
					tokenText.setText(token);
				} else {
					tokenText.setVisibility(View.VISIBLE);
					String token = session.countRewards() + "\nToken";
					tokenText.setText(token);
				}
			} else {
				tokenText.setVisibility(View.VISIBLE);
				String token = session.countRewards() + "\nToken";
				tokenText.setText(token);
			}
		} else {
			tokenText.setVisibility(View.VISIBLE);
			String token = session.countRewards() + "\nToken";
			tokenText.setText(token);
		}
	}

	/**
	 * An empty code clears the stored voucher; otherwise the trimmed code and the three detail
	 * text views go to loadVoucherStatus, which receives the views it may update.
	 */
	private class VoucherClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (voucherInput.getText().toString().trim().equals("")) {
				session.clearVoucher();
			} else {
				voucherHelper.loadVoucherStatus(voucherInput.getText().toString().trim(), voucherTitleText, limitText, lifeText);
			}
		}
	}

	private class PurchaseDialogListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// nikQuantity, npwpQuantity, adsQuantity, multiplier and the status strings are
			// fragment fields: they start again from their first values, as the new dialog's boxes
			// are unticked. quantityInput is replaced.
			nikQuantity = npwpQuantity = adsQuantity = multiplier = 0;
			nikStatus = npwpStatus = adsStatus = "-";
			Dialog dialog = new Dialog(requireContext());
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_buy_voucher);
			// The transparent window background lets the dialog layout's own background show
			// instead of the default frame.
			Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			CheckBox nik = dialog.findViewById(R.id.check1), npwp = dialog.findViewById(R.id.check2), ads = dialog.findViewById(R.id.check3);
			TextView nPrice = dialog.findViewById(R.id.harga1), npwpPrice = dialog.findViewById(R.id.harga2), adsPrice = dialog.findViewById(R.id.harga3),
					tNIK = dialog.findViewById(R.id.total1), tNPWP = dialog.findViewById(R.id.total2), tADS = dialog.findViewById(R.id.total3), tPrice = dialog.findViewById(R.id.txtTotal);
			Spinner spMultiplier = dialog.findViewById(R.id.spinner);
			EditText inputName = dialog.findViewById(R.id.nama);
			quantityInput = dialog.findViewById(R.id.unitNumber);
			Button sButton = dialog.findViewById(R.id.saveVoucher);
			// Each option's price text comes from the stored price for NIK, NPWP or ADS; the
			// checkbox handlers parse that same text back to an int, so it must hold plain digits.
			HashMap nikMap = session.getVoucherPrice("NIK");
			nPrice.setText((String) nikMap.get("harga"));
			tNIK.setText(getString(R.string.total_price, nikMap.get("harga")));
			HashMap npwpMap = session.getVoucherPrice("NPWP");
			npwpPrice.setText((String) npwpMap.get("harga"));
			tNPWP.setText(getString(R.string.total_price, npwpMap.get("harga")));
			HashMap adsMap = session.getVoucherPrice("ADS");
			adsPrice.setText((String) adsMap.get("harga"));
			tADS.setText(getString(R.string.total_price, adsMap.get("harga")));
			// Ticking a box stores its price and the "OK" flag, unticking stores 0 and "-"; the
			// total is refreshed either way from the current fields.
			nik.setOnClickListener(v -> {
				if (nik.isChecked()) {
					nikQuantity = Integer.parseInt(nPrice.getText().toString().trim());
					updateTotalPrice(tPrice);
					nikStatus = "OK";
				} else {
					nikQuantity = 0;
					updateTotalPrice(tPrice);
					nikStatus = "-";
				}
			});
			npwp.setOnClickListener(v -> {
				if (npwp.isChecked()) {
					npwpQuantity = Integer.parseInt(npwpPrice.getText().toString().trim());
					updateTotalPrice(tPrice);
					npwpStatus = "OK";
				} else {
					npwpQuantity = 0;
					updateTotalPrice(tPrice);
					npwpStatus = "-";
				}
			});
			ads.setOnClickListener(v -> {
				if (ads.isChecked()) {
					adsQuantity = Integer.parseInt(adsPrice.getText().toString().trim());
					updateTotalPrice(tPrice);
					adsStatus = "OK";
				} else {
					adsQuantity = 0;
					updateTotalPrice(tPrice);
					adsStatus = "-";
				}
			});
			// Recomputes the total both during and after each edit of the quantity, so the shown
			// total follows each keystroke.
			quantityInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}
				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					updateTotalPrice(tPrice);
				}
				@Override
				public void afterTextChanged(Editable editable) {
					updateTotalPrice(tPrice);
				}
			});
			spMultiplier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The first spinner item gives 1 and the third gives 3; until an item is
					// reported, multiplier stays at the 0 set above and every total is 0.
					multiplier = position + 1;
					updateTotalPrice(tPrice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			sButton.setOnClickListener(v -> {
				// Saving needs at least one checked price of 1 or more, a non-empty quantity and a
				// non-empty e-mail address.
				if ((nikQuantity < 1 && npwpQuantity < 1 && adsQuantity < 1) || quantityInput.getText().toString().trim().equals("") || inputName.getText().toString().trim().equals("")) {
                    MessageHelper.makeText(getContext(), getString(R.string.total_price_not_found), 0, 3, false).show();
				} else {
					// The three "OK" or "-" flags, the multiplier as text, the trimmed quantity
					// and name, and the dialog itself are passed to submitBill.
					voucherHelper.submitBill(nikStatus, npwpStatus, adsStatus, String.valueOf(multiplier), quantityInput.getText().toString().trim(), inputName.getText().toString().trim(), dialog);
				}
			});
			dialog.show();
		}
	}

	private class RewardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// With AdMob as the reward network, a loaded AdMob ad is shown first and a ready
			// AppLovin ad is the fallback; with any other value the order is reversed. When
			// neither is ready, a new load is started and a not-ready message is shown.
			if (Objects.equals(adConfig.get("reward_status"), "true")) {
				if (Objects.equals(adConfig.get("reward"), "admob")) {
					if (rewardedAd != null) {
						Activity activityContext = requireActivity();
						rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								rewardItem.getAmount();
								rewardItem.getType();
								// Saves one reward per earned event; the token text is refreshed
								// later, when the FullScreenContentCallback set in loadRewardedAd
								// sees the dismissal.
								session.saveReward();
							}
						});
					} else {
						if (appLovinRewardAds.rewardedAd != null && appLovinRewardAds.rewardedAd.isReady()) {
							// An anonymous AppLovinRewardedManager serves as the listener; its
							// initializer copies the current ad into the listener's own rewardedAd
							// field.
							appLovinRewardAds.rewardedAd.setListener(new AppLovinRewardedManager() {
								{ rewardedAd = appLovinRewardAds.rewardedAd; }
								@Override
								public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
									// A fresh AppDatabaseHelper is built from the activity before
									// saving, and the fragment's session field is replaced with
									// it; the reward is then saved, another ad requested and the
									// count shown.
									session = new AppDatabaseHelper(AboutFragment.this.getActivity());
									session.saveReward();
									AboutFragment.this.loadRewardedAd();
									updateTokenText();
								}
							});
							appLovinRewardAds.rewardedAd.showAd(getActivity());
						} else {
							loadRewardedAd();
							MessageHelper.makeText(getContext(), getString(R.string.err_iklan_belum_siap), 1, 2, false).show();
						}
					}
				} else {
					if (appLovinRewardAds.rewardedAd != null && appLovinRewardAds.rewardedAd.isReady()) {
						appLovinRewardAds.rewardedAd.setListener(new AppLovinRewardedManager() {
							{ rewardedAd = appLovinRewardAds.rewardedAd; }
							@Override
							public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
								session = new AppDatabaseHelper(AboutFragment.this.getActivity());
								session.saveReward();
								AboutFragment.this.loadRewardedAd();
								updateTokenText();
							}
						});
						appLovinRewardAds.rewardedAd.showAd(getActivity());
					} else if (rewardedAd != null) {
						Activity activityContext = requireActivity();
						rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								rewardItem.getAmount();
								rewardItem.getType();
								session.saveReward();
							}
						});
					} else {
						loadRewardedAd();
						MessageHelper.makeText(getContext(), getString(R.string.err_iklan_belum_siap), 1, 2, false).show();
					}
				}
			}
		}
	}
}
