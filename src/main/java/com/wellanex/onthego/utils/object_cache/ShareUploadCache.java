/*
 * Saves a pending share post in a private SharedPreferences store and later rebuilds and sends it.
 * The setters write values under keys the caller chooses, and images are written to temp files
 * whose paths are stored. reuploadShare reads those values on a background thread and builds a
 * JSON object and request parameters. It may transcode an oversized video first, then passes both
 * to Share.uploadShare. The CacheUploading and UploadStarted flags decide whether a new call
 * proceeds.
 */
package com.wellanex.onthego.utils.object_cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.utils.ExportStrategy360P;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.ypresto.androidtranscoder.MediaTranscoder;

import org.json.JSONObject;

/**
 * Wraps one preferences file and one editor shared by all methods. Every setter uses commit, which
 * writes synchronously, so a value is on disk when the setter returns.
 */
public class ShareUploadCache {

	private static final String PREFS_NAME = "ShareUploadCache";
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	private Context context;

	public ShareUploadCache(Context context) {

		this.context = context;
		this.mPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.mEditor = mPref.edit();

	}

	/**
	 * Removes every key, including the three flags, so isCacheExists reports false afterwards.
	 */
	public void clear() {
		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * Only setText, setNumber and setBoolean set this flag; setFile and setImage do not.
	 */
	public boolean isCacheExists() {
		return mPref.getBoolean("CacheExists", false);
	}

	public boolean isCacheUploading() {
		return mPref.getBoolean("CacheUploading", false);
	}

	public void setCacheUploading(boolean uploading) {
		mEditor.putBoolean("CacheUploading", uploading);
		mEditor.commit();
	}

	public boolean isCacheUploadStarted() {
		return mPref.getBoolean("UploadStarted", false);
	}

	public void setCacheUploadStarted(boolean uploading) {
		mEditor.putBoolean("UploadStarted", uploading);
		mEditor.commit();
	}

	public void setText(String text, String key) {
		mEditor.putString(key, text);
		mEditor.putBoolean("CacheExists", true);
		mEditor.commit();
	}

	/**
	 * A missing key yields the empty string, which reuploadShare treats as absent.
	 */
	public String getText(String key) {
		return mPref.getString(key, "");
	}

	public void setNumber(int number, String key) {
		mEditor.putInt(key, number);
		mEditor.putBoolean("CacheExists", true);
		mEditor.commit();
	}

	public int getNumber(String key) {
		return mPref.getInt(key, 0);
	}

	public void setBoolean(boolean bool, String key) {
		mEditor.putBoolean(key, bool);
		mEditor.putBoolean("CacheExists", true);
		mEditor.commit();
	}

	public boolean getBoolean(String key) {
		return mPref.getBoolean(key, false);
	}

	/**
	 * Returns at once while a new thread writes the bitmap to a randomly named file in the app
	 * cache directory and stores its absolute path under the key.
	 */
	public void setImage(Bitmap image, final String key) {
		final Bitmap finalImage = image;
        Thread thread = new Thread() {
            @Override
            public void run() {
            	OutputStream fOut = null;
        		File file = null;
        		try {
        			file = File.createTempFile("uploading_photo"+Math.random(), ".jpg", context.getCacheDir());
                    file.createNewFile();
                    fOut = new FileOutputStream(file);

        			finalImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		finally {
        			try {
        				fOut.close();
        				// If the store was cleared while the file was being written, the path is
        				// not recorded.
        				if (!isCacheExists()) return;
            			mEditor.putString(key, file.getAbsolutePath());
                		mEditor.commit();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        			
        		}
            }
        };
        thread.start();
	}

	/**
	 * Decodes the file at the path stored under the key. It yields null when no path is stored or
	 * the file cannot be decoded, and reuploadShare relies on that null.
	 */
	public Bitmap getBitmap(String key) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(getText(key), options);
	}

	public void setFile(File file, String key){
		mEditor.putString(key, file.getAbsolutePath());
		mEditor.commit();
	}

	/**
	 * Always returns a File object; for a missing key its path is the empty string.
	 */
	public File getFile(String key) {
		File file = new File(getText(key));

		return file;
	}



	public void reuploadShare() {
		
		// Stops only when an upload is flagged as in progress but not yet started. For example,
		// uploading true and started false returns here, while uploading true and started true
		// runs again.
		if ( (isCacheUploading() && !isCacheUploadStarted()) ) return;
		setCacheUploading(true);
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The JSON carries display data for Share.uploadShare; share_post_id is fixed at
				// -1.
				final JSONObject json = new JSONObject();
				
				OutputStream fOut = null;
				try {
					json.put("share_post_id", -1);
					json.put("title", getText("title"));
					json.put("comment", getText("comment"));
					json.put("name", new UserPref(context).getUserName());
					json.put("profile_image_dir", new UserPref(context).getProfileImage());

					json.put("shared_share_id", getNumber("shared_share_id"));
					json.put("shared_lecture_id", getNumber("shared_lecture_id"));
					json.put("shared_lingo_id", getNumber("shared_lingo_id"));
					json.put("shared_lingo_profile", getText("shared_lingo_profile"));
					json.put("sound_dir", getText("sound"));

					// The cached photo is re-encoded as JPEG into a new cache file whose path
					// becomes photo_dir.
					Bitmap image = getBitmap("photo");
					if (image != null) {
						File file = File.createTempFile("uploading_photo", ".jpg", context.getCacheDir());
						file.createNewFile();
						fOut = new FileOutputStream(file);

						image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.close();
						json.put("photo_dir", file.getAbsolutePath());
					}
					
					// A video thumbnail, when present, replaces photo_dir with its own file.
					image = getBitmap("video_thumb");
					if (image != null) {
						File file = File.createTempFile("uploading_photo", ".jpg", context.getCacheDir());
						file.createNewFile();
						fOut = new FileOutputStream(file);

						image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						json.put("photo_dir", file.getAbsolutePath());
					}

					if (getBoolean("for_edit")) {
						json.put("edittingShareId", String.valueOf(getNumber("share_post_id")));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					if (fOut != null) {
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				final RequestParams params = Macros.createParams(context);
				String url = null;
				// for_edit picks both the endpoint and whether the edited post's id is sent.
				if (getBoolean("for_edit")) {
					params.put("share_post_id", String.valueOf(getNumber("share_post_id")));
					url = "https://api-balancer.example:5000/edit_share_post";
				}
				else {
					url = "https://api-balancer.example:5000/add_share_post";
				}

				params.put("title", getText("title"));
				params.put("hashtag", getText("hashtag"));
				params.put("comment", getText("comment"));
				params.put("theme", getText("theme"));

				String[] photo_base64s = {"photo", "photo_second", "photo_third", "photo_fourth"};
				String[] photo_dirs = {"photo_dir", "photo_dir_second", "photo_dir_third", "photo_dir_fourth"};
				// Slots are filled in order. A slot with a stored URL sends that URL, and the
				// first slot with neither a URL nor a bitmap ends the loop. For example, photo
				// cached but photo_second missing sends photo only, even if photo_third exists.
				for (int i = 0; i < photo_base64s.length; i++) {
					// A photo the edited post already has is kept by its URL
					if (!getText(photo_dirs[i]).equals("")) {
						params.put(photo_dirs[i], getText(photo_dirs[i]));
						continue;
					}
					Bitmap image = getBitmap(photo_base64s[i]);
					if (image == null) break;
					params.put(photo_base64s[i], Utils.bitmapToBase64(image));
				}
				// The stored photo path is also attached as a file, along with the panorama flag
				// as "1" or "0".
				File file = getFile("photo");
				if (file != null) {
					try {
						params.put("photo", file);
						params.put("is_pano", getBoolean("is_pano") ? "1" : "0");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The value "-1" asks for the sound to be removed; otherwise a cached sound file
				// is sent as Base64.
				if (getBoolean("sound_removed")) {
					params.put("sound", "-1");
				}
				else {
					String soundPath = getText("sound");
					if (soundPath != null && !soundPath.isEmpty()) {
						params.put("sound", Utils.fileToBase64(soundPath));
						params.put("sound_for_lecture", getBoolean("sound_for_lecture") ? "1" : "0");
					}
				}
				params.put("hashtags", getText("hashtags"));
				params.put("link", getText("link"));

				params.put("shared_share_id", String.valueOf(getNumber("shared_share_id")));
				params.put("shared_lecture_id", String.valueOf(getNumber("shared_lecture_id")));
				params.put("shared_lingo_id", String.valueOf(getNumber("shared_lingo_id")));
				params.put("shared_flow_id", String.valueOf(getNumber("shared_flow_id")));
				params.put("preview_title", getText("preview_title"));
				params.put("preview_image", getText("preview_image"));
				params.put("is_public", getBoolean("is_public") ? "1" : "0");

				String classIDs = getText("class_ids");

				// The list is comma separated, and each part becomes one class_ids[] entry. "3,7"
				// gives two entries, and an empty string gives one empty entry.
				String[] classIdSets = classIDs.split(",");
				for (String classId : classIdSets) {
					params.add("class_ids[]", classId);
				}

				params.put("tagged_user_ids", getText("tagged_user_ids"));
				params.put("tagged_user_ranges", getText("tagged_user_ranges"));
				params.put("tagged_class_ids", getText("tagged_class_ids"));
				params.put("tagged_class_ranges", getText("tagged_class_ranges"));

				// "-1" passes through unchanged, and an empty string means the post has no video.
				final String originalVideoURL = getText("video");
				if (originalVideoURL.equals("-1"))
					params.put("video", "-1");
				else if (!originalVideoURL.equals("")) {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();	
					retriever.setDataSource(context, Uri.parse(originalVideoURL));
					boolean isPano = getBoolean("is_pano");
					int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					try {
						retriever.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// For example, a 1920x1080 ordinary video has a shorter side of 1080, which is
					// over 540, so it is transcoded. A 3840x1920 panorama is judged by its height,
					// 1920, against 720.
					int shorterSide = width > height ? height : width;
					int MAX_SIZE = isPano ? 720 : 540;

					// Panoramas are limited by height, other videos by their shorter side
					if ((isPano ? height : shorterSide) > MAX_SIZE) {
						try {
							// The transcoded output goes to a new temp file in the image
							// directory.
							final File tempFile = File.createTempFile("encoded", ".mp4", new File(Utils.getImageDirectory("")));
							String outputPath = tempFile.getAbsolutePath();

							final String url1 = url;
							final JSONObject json1 = json;
							// Each outcome ends in one Share.uploadShare call. Completion sends
							// the transcoded file, while cancel or failure falls back to the
							// original video.
							MediaTranscoder.Listener listener = new MediaTranscoder.Listener() {

								@Override
								public void onTranscodeProgress(double v) {
									// Progress is only logged.
									Log.d("AA", ""+v);
								}

								@Override
								public void onTranscodeCompleted() {
									try {
										params.put("video", tempFile);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}

									Share.uploadShare(json1, params, url1);
								}

								@Override
								public void onTranscodeCanceled() {
									try {
										params.put("video", new File(originalVideoURL));
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									Share.uploadShare(json1, params, url1);
								}

								@Override
								public void onTranscodeFailed(Exception e) {
									e.printStackTrace();
									try {
										params.put("video", new File(originalVideoURL));
									} catch (FileNotFoundException ex) {
										ex.printStackTrace();
									}
									Share.uploadShare(json1, params, url1);
								}
							};

							ExportStrategy360P s = new ExportStrategy360P();
							s.isForPano = isPano;
							s.SHORTER_LENGTH = MAX_SIZE;
							MediaTranscoder.getInstance().transcodeVideo(originalVideoURL, outputPath, s, listener);
							// Returning here leaves the upload to the listener, so the call below
							// does not send a second copy.
							return;


						} catch (Exception e) {
							// If setting up the transcode throws, the original video is attached
							// and the upload below proceeds.
							e.printStackTrace();
							try {
								params.put("video", new File(originalVideoURL));
							} catch (FileNotFoundException ex) {
								ex.printStackTrace();
							}
						}
					}
					else
						try {
							params.put("video", new File(originalVideoURL));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
				}

				// When the context is an Activity, the upload is posted to its UI thread;
				// otherwise it runs on this background thread.
				if (context instanceof Activity) {
					final String url1 = url;
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Share.uploadShare(json, params, url1);
						}
					});
				}
				else {
					Share.uploadShare(json, params, url);
				}

			}
		};

		thread.start();
	}

}
