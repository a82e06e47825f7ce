package com.wellanex.onthego.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.darsh.multipleimageselect.models.Image;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.theartofdev.edmodo.cropper.CropImage;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener, SharePostContainer.SharePostDelegate,
        UsefulExpressionGuideHolder.OnLevelSelectClickListener, UpdateInformationGuideHolder.OnUpdateInformationClickListener {

    private Share share;
    private ShareListAdapter mAdapter;
    private boolean selectLevel;
    private boolean selectingLevel;

    private YouTubePlayer recentlyPlayedYoutubePlayer = null;

    @Override
    public void selectEnglishLevel() {
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.leftMargin = Utils.dpToPx2(getActivity(), 22);
        llParams.rightMargin = Utils.dpToPx2(getActivity(), 22);
        llParams.bottomMargin = Utils.dpToPx2(getActivity(), 30 / 2);
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        final TextView beginner = new TextView(getActivity());
        beginner.setText("Beginner");
        beginner.setBackgroundResource(R.drawable.selector_left_filled_gray);
        beginner.setGravity(Gravity.CENTER);
        beginner.setTextColor(Color.WHITE);
        beginner.setClickable(true);
        LinearLayout.LayoutParams beginnerParams = new LinearLayout.LayoutParams(0, Utils.dpToPx2(getActivity(), 30));
        beginnerParams.weight = 1;
        beginner.setLayoutParams(beginnerParams);
        ll.addView(beginner);

        final TextView intermediate = new TextView(getActivity());
        intermediate.setText("Intermediate");
        intermediate.setBackgroundResource(R.drawable.selector_middle_gray);
        intermediate.setGravity(Gravity.CENTER);
        intermediate.setTextColor(Color.parseColor("#FF707070"));
        intermediate.setClickable(true);
        LinearLayout.LayoutParams intermediateParams = new LinearLayout.LayoutParams(0, Utils.dpToPx2(getActivity(), 30));
        intermediateParams.weight = 1;
        intermediate.setLayoutParams(intermediateParams);
        ll.addView(intermediate);

        final TextView advanced = new TextView(getActivity());
        advanced.setText("Advanced");
        advanced.setBackgroundResource(R.drawable.selector_right_gray);
        advanced.setGravity(Gravity.CENTER);
        advanced.setTextColor(Color.parseColor("#FF707070"));
        advanced.setClickable(true);
        LinearLayout.LayoutParams advancedParams = new LinearLayout.LayoutParams(0, Utils.dpToPx2(getActivity(), 30));
        advancedParams.weight = 1;
        advanced.setLayoutParams(advancedParams);
        ll.addView(advanced);

        beginner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginner.setBackgroundResource(R.drawable.selector_left_filled_gray);
                beginner.setTextColor(Color.WHITE);
                beginner.setTag("1");

                intermediate.setBackgroundResource(R.drawable.selector_middle_gray);
                intermediate.setTextColor(Color.parseColor("#FF707070"));
                intermediate.setTag("0");

                advanced.setBackgroundResource(R.drawable.selector_right_gray);
                advanced.setTextColor(Color.parseColor("#FF707070"));
                advanced.setTag("0");
            }
        });

        intermediate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginner.setBackgroundResource(R.drawable.selector_left_gray);
                beginner.setTextColor(Color.parseColor("#FF707070"));
                beginner.setTag("0");

                intermediate.setBackgroundResource(R.drawable.selector_middle_filled_gray);
                intermediate.setTextColor(Color.WHITE);
                intermediate.setTag("1");

                advanced.setBackgroundResource(R.drawable.selector_right_gray);
                advanced.setTextColor(Color.parseColor("#FF707070"));
                advanced.setTag("0");
            }
        });

        advanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginner.setBackgroundResource(R.drawable.selector_left_gray);
                beginner.setTextColor(Color.parseColor("#FF707070"));
                beginner.setTag("0");

                intermediate.setBackgroundResource(R.drawable.selector_middle_gray);
                intermediate.setTextColor(Color.parseColor("#FF707070"));
                intermediate.setTag("0");

                advanced.setBackgroundResource(R.drawable.selector_right_filled_gray);
                advanced.setTextColor(Color.WHITE);
                advanced.setTag("1");
            }
        });

        String level = new UserPref(getActivity()).getLevel();
        if (level.equals("Beginner")) {
            beginner.performClick();
        } else if (level.equals("Intermediate")) {
            intermediate.performClick();
        } else {
            advanced.performClick();
        }

        TextView info = new TextView(getActivity());
        info.setTextColor(Color.parseColor("#FF030303"));
        info.setText("You can change this later.");
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        info.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.leftMargin = Utils.dpToPx2(getActivity(), 22);
        infoParams.rightMargin = Utils.dpToPx2(getActivity(), 22);
        infoParams.bottomMargin = Utils.dpToPx2(getActivity(), 30 / 2);
        info.setLayoutParams(infoParams);

        LinearLayout infoPopupBigContainer = (LinearLayout) Utils.createInfoDialog(getActivity(), "Select your English Level");
        infoPopupBigContainer.addView(ll, 1);
        infoPopupBigContainer.addView(info, 2);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(infoPopupBigContainer);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ((Button) infoPopupBigContainer.findViewById(R.id.dai_ok_button)).setText("Done");
        ((Button) infoPopupBigContainer.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final String level;
                if (beginner.getTag().equals("1")) {
                    level = "Beginner";
                } else if (intermediate.getTag().equals("1")) {
                    level = "Intermediate";
                } else {
                    level = "Advanced";
                }

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("eng_level", level);
                params.put("is_showed_eng_level", String.valueOf(1));
                client.post(getActivity(), "http://api-balancer.example:5000/v1.3/update_eng_level", params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e("Share List Fragment", errorResponse.toString());
                        }

                        ShareListFragment.this.selectingLevel = false;
                        ShareListFragment.this.selectLevel = false;
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (JsonUtils.getResultCode(response)[1].equals("00")) {
                            if (getActivity() == null) return;

                            // Reload shares for the new level
                            mAdapter.clearExpressions();
                            ShareListFragment.this.loadShares(0, 0, "");

                            // English native warning alert
                            UserPref pref = new UserPref(getActivity());
                            pref.setLevel(level);

                            if (pref.getBaseLanguage().equals("English") && pref.isEnglishWarningSeen() == false) {
                                pref.setEnglishWarningSeen(true);

                                Spannable s = new SpannableString("Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.");
                                s.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                s.setSpan(new StyleSpan(Typeface.NORMAL), 35, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                View infoPopup = Utils.createInfoDialog(getActivity(), s);
                                builder.setView(infoPopup);
                                final AlertDialog dialog = builder.create();
                                dialog.show();
                                ((Button) infoPopup.findViewById(R.id.dai_ok_button)).setText("No");
                                ((Button) infoPopup.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        Intent intent = new Intent(getActivity(), ChooseBaseLanguageActivity.class);
                                        intent.putExtra("type", Constants.BaseLanguageChooseType.GENERAL);
                                        startActivity(intent);
                                    }
                                });
                                infoPopup.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                                Button cancelButton = (Button) infoPopup.findViewById(R.id.dai_cancel_button);
                                cancelButton.setVisibility(View.VISIBLE);
                                cancelButton.setText("Yes");
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            ShareListFragment.this.selectingLevel = false;
                            ShareListFragment.this.selectLevel = false;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void selectLocation() {
        final EditText locationEditText = new EditText(getActivity());
        locationEditText.setBackgroundResource(R.drawable.background_rounded_light_grey);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.leftMargin = Utils.dpToPx2(getActivity(), 22);
        param.rightMargin = Utils.dpToPx2(getActivity(), 22);
        param.bottomMargin = Utils.dpToPx2(getActivity(), 30);
        locationEditText.setLayoutParams(param);
        locationEditText.setHintTextColor(Color.parseColor("#FF555555"));
        locationEditText.setHint("Location");

        LinearLayout infoPopupBigContainer = (LinearLayout) Utils.createInfoDialog(getActivity(), "Where do you live?");
        infoPopupBigContainer.addView(locationEditText, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(infoPopupBigContainer);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ((Button) infoPopupBigContainer.findViewById(R.id.dai_ok_button)).setText("Done");
        ((Button) infoPopupBigContainer.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (getActivity() == null) return;

                final String location = locationEditText.getText().toString();
                final UserPref pref = new UserPref(getActivity());
                String organization = pref.getOrganization();
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("location", location);
                params.put("organization", organization);
                params.put("homepage", "");
                client.get(getActivity(), "http://api-balancer.example:5000/v1.2/update_instructor_profile", params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).hideNetworkError();

                            if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                pref.setLocation(location);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });

        Location currentLocation = Application.getContext().getLastLocation();
        if (currentLocation != null) {
            List<Address> addresses = new ArrayList<Address>();
            try {
                Geocoder geocoder = new Geocoder(getActivity(), Locale.US);
                addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1 /* maxResults */);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses.size() == 1) {
                Address address = addresses.get(0);
                String city = address.getLocality();
                String country = address.getCountryName();
                if (city != null) {
                    locationEditText.setText(city + ", " + country);

                    try {
                        locationEditText.setSelection((city + ", " + country).length());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void selectProfile() {
        String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!Utils.isPermissionsGranted(getActivity(), permission)) {
            if (Utils.shouldShowPermissionRationale(getActivity(), permission)) {
                View permissionDialog = Utils.createInfoDialog(getActivity(), "SCHOOOL needs permission to access your media.");
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(permissionDialog);
                final AlertDialog dialog = builder.create();
                dialog.show();
                Button okButton = (Button) permissionDialog.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestStoragePermissions();
                    }
                });
            } else {
                requestStoragePermissions();
            }
        } else {
            Intent intent = new Intent(getActivity(), ImageSelectActivity.class);
            com.darsh.multipleimageselect.helpers.Constants.limit = 1;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void selectTheme() {
        Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
        intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
        startActivity(intent);
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                ArrayList<Image> images = intent.getParcelableArrayListExtra("images");
                cropImage(images.get(0).path);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                final CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                Uri resultUri = result.getUri();

                try {
                    Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);

                    final String filePath;
                    if (croppedBitmap.getWidth() > 1000) {
                        croppedBitmap = Utils.getResizedBitmap(croppedBitmap, 1000, 1000);
                        File file = new File(getActivity().getCacheDir(), "profile_temp.png");
                        FileOutputStream fos = new FileOutputStream(file);
                        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        filePath = file.getAbsolutePath();
                    } else {
                        filePath = Utils.getPath(resultUri);
                    }

                    final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "Uploading");
                    final AsyncHttpClient client = new AsyncHttpClient();
                    final RequestParams params = Macros.createParams(getActivity());
                    params.put("new_profile_image", Utils.imageToBase64(filePath, 1));
                    client.post(getContext(), "http://api-balancer.example:5000/update_profile_image", params, new OTGJsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            loading.dismiss();
                            Activity activity = getActivity();
                            if (activity != null) {
                                ((BaseActivity) activity).showNetworkError();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    ((BaseActivity) activity).hideNetworkError();
                                }

                                loading.dismiss();

                                JSONObject data = JsonUtils.getJsonObject(response, "data");
                                String profileImage = JsonUtils.getJSONString(data, "profile_image_dir");
                                UserPref userPreference = new UserPref(getActivity());
                                userPreference.setProfileImage(profileImage);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                loading.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestCode == 2) {
                Share returnedShare = intent.getParcelableExtra("share");
                float time = intent.getFloatExtra("time", 0);
                for (Object object : mAdapter.getItems()) {
                    if (object instanceof Share) {
                        Share share = (Share) object;
                        if (share.equals(returnedShare)) {
                            share.setCurrentYoutubeTime(time);
                            if (recentlyPlayedYoutubePlayer != null) {
                                recentlyPlayedYoutubePlayer.cueVideo(share.getYoutubeId(), time);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
