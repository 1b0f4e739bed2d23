/*
 * Runs a step-by-step editor in a ViewFlipper that builds an announcement image from a chosen
 * template and color, a photo, and fields for a name, message, date, time and weight. Every edit
 * writes the whole form to SharedPreferences through savePreferences, and onCreate reads it back
 * through restorePreferences before any text watcher is attached. A photo comes from the camera
 * (request 100, then a media scan) or the gallery (101). It passes through a crop intent (200)
 * sized to the template's photo slot, and savePhoto stores it as annuncioPhotoFile. Entering the
 * last page draws photo, template drawable and fitted text into finalBitmap, which the next button
 * then shares. selectTemplate runs in onCreate and creates templateConfig, which both cropping and
 * rendering read.
 */
package com.norleria.icontrazioni;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norleria.icontrazioni.announcement.AnnouncementTemplate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityAnnuncio extends AnalyticsActivity {
	
	private ImageView photoView;
	private ProgressDialog progressDialog;
	
	private OBApp app;
	private Tracker tracker;
	
	private SharedPreferences prefs;
	
	private View backButton;
	private TextView nextButton;
	private ViewFlipper viewFlipper;
	private LinearLayout indicatorContainer;
	
	private EditText nameField;
	private EditText messageField;
	
	private View dateLayout;
	private TextView dateValue;
	/**
	 * Null until the user picks a date or one is restored from preferences; null shows an empty
	 * field and removes the stored key on save.
	 */
	private Calendar dateValueCalendar = null;
	
	private View timeLayout;
	private TextView timeValue;
	/**
	 * Follows the same null rule as dateValueCalendar, for hour and minute.
	 */
	private Calendar timeValueCalendar = null;
	
	private EditText weightField;
	private TextView weightUnit;
	
	private ImageView templateButton1;
	private ImageView templateButton2;
	private ImageView templateButton3;
	private ImageView templateButton4;
	private ImageView blueButton;
	private ImageView pinkButton;
	private ImageView completeView;
	
	/**
	 * Photo kept across launches. Whether it exists decides whether completeView or errorText is
	 * shown and whether shareImage does anything; it is deleted when the template type changes.
	 */
	private File annuncioPhotoFile;
	/**
	 * Camera output. onCreate sets a fixed path, and capturePhoto replaces it with a new temp file
	 * on each capture.
	 */
	private File tempPhotoFile;
	/**
	 * Crop target in the app's external files directory; a successful crop result loads it and
	 * then deletes it.
	 */
	private File croppedPhotoFile;
	
	private TextView errorText;
	
	/**
	 * Holds one indicator view per flipper child, in child order, so index i marks page i.
	 */
	private List<View> indicators = new ArrayList<View>();
	
	private AnnouncementTemplate templateConfig;
	/**
	 * The template values in use are 0, 2, 3 and 4, one per template button; colorType 0 means
	 * blue and any other value pink.
	 */
	private int templateType = 0;
	private int colorType = 0;
	/**
	 * Composed image from renderFinalImage, read by shareImage.
	 */
	private Bitmap finalBitmap;
	
	/**
	 * Height in pixels of the text wrapped to width at textSize; the caller's paint is copied so
	 * its own size is left unchanged.
	 */
	private int measureTextHeight(CharSequence text, TextPaint paint, Layout.Alignment alignment, float width, float textSize) {
	    TextPaint newPaint = new TextPaint(paint);
	    newPaint.setTextSize(textSize);

	    // includepad is true here, so the measured height counts the font's top and bottom
	    // padding.
	    StaticLayout measure = new StaticLayout(text, newPaint, (int)width, alignment, 1.0f, 0.0f, true);
	    return measure.getHeight();
	}

	/**
	 * Binary search for the largest size whose wrapped height fits box.getHeight(), between 2 and
	 * 1000. Through the loop, text at minTextSize fits (or it is still 2) and text at maxTextSize
	 * is too tall (or it is still 1000). The 998 range halves each pass: 998, 499, 249.5 … 1.95,
	 * 0.97, so the search ends after ten measurements.
	 */
	public float computeTextSize(TextPaint textPaint, String text, AnnouncementTemplate.TextBox box) {
		float width = box.getWidth();
		float height = box.getHeight();
		
		float TEXT_SIZE_BINARY_SEARCH_RANGE = 1;
		
	    // Set min and max text size values
	    float minTextSize = 2;
	    float maxTextSize = 1000;

	    // Binary search the appropriate text size
	    while(maxTextSize - minTextSize > TEXT_SIZE_BINARY_SEARCH_RANGE) {
	        // First test is (1000 + 2) / 2 = 501; if that is too tall, the next is (501 + 2) / 2 =
	        // 251.5, and if that fits, the next is (1000 is gone) (251.5 + 501) / 2 = 376.25.
	        float testTextSize = (maxTextSize + minTextSize) / 2;
	        
	        // Measure the text at the test size
	        int textHeight = measureTextHeight(text, textPaint, box.getAlignment(), width, testTextSize);

	        // Text too tall. Decrease the upper bound
	        if(textHeight > height)
	            maxTextSize = testTextSize;
	        // Text fits. Increase the lower bound
	        else if(textHeight <= height)
	            minTextSize = testTextSize;
	    }
	    
	    return minTextSize;
	}
	
	private void selectTemplate(int type, int color) {
		// Compared before the fields change, so a call that repeats the current type keeps the
		// stored photo.
		boolean templateChanged = (type != templateType);
		
		// colorType 0 picks the blue text color; every other value picks pink.
		int textColor = (color == 0) ? getResources().getColor(R.color.annuncio_template_blue) : getResources().getColor(R.color.annuncio_template_pink);
		// templateConfig is rebuilt on every call, including calls that only change the color.
		templateConfig = new AnnouncementTemplate(type, color, textColor);
		this.templateType = type;
		this.colorType = color;
		
		// Clears all six selections, so for type 0, 2, 3 or 4 and color 0 or 1 exactly one
		// template button and one color button end up selected.
		templateButton1.setSelected(false);
		templateButton2.setSelected(false);
		templateButton3.setSelected(false);
		templateButton4.setSelected(false);
		blueButton.setSelected(false);
		pinkButton.setSelected(false);
		// A value outside 0, 2, 3 and 4 leaves no template button selected and photoView
		// unchanged.
		switch (templateType) {
		case 0:
			templateButton1.setSelected(true); photoView.setImageResource(R.drawable.annuncio_template_1);
			break;
		case 2:
			templateButton2.setSelected(true); photoView.setImageResource(R.drawable.annuncio_template_2);
			break;
		case 3:
			templateButton3.setSelected(true); photoView.setImageResource(R.drawable.annuncio_template_3);
			break;
		case 4:
			templateButton4.setSelected(true); photoView.setImageResource(R.drawable.annuncio_template_4);
			break;
		}
		
		// cropImage sized the stored photo to the previous template's photo slot, so choosing a
		// different template drops it.
		if (templateChanged) {
			if (annuncioPhotoFile.exists())
				annuncioPhotoFile.delete();
		}
		// Without a photo, the finished preview is hidden and the error text is shown instead.
		completeView.setVisibility(annuncioPhotoFile.exists() ? View.VISIBLE : View.GONE);
		errorText.setVisibility(annuncioPhotoFile.exists() ? View.GONE : View.VISIBLE);
		
		switch (colorType) {
		case 0:
			blueButton.setSelected(true);
			break;
		case 1:
			pinkButton.setSelected(true);
			break;
		}
	}
	
	/**
	 * Saves the photo to the announcement file and shows it.
	 */
	private void savePhoto(Bitmap original) {
        try {
        	FileOutputStream out = new FileOutputStream(annuncioPhotoFile);
            // Written as PNG, a lossless format that ignores the quality value.
            original.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }
        photoView.setImageBitmap(original);
        System.out.println("saveImage(<bitmap>)");
        
        // Ends the spinner that capturePhoto showed for the camera path.
        progressDialog.hide();
	}
	
	private void cropImage(Uri src) {
		// Without a template there is no slot size to crop to, so the image is loaded as it is.
		if (templateConfig == null) { handleUncroppedImage(src); return; }
		System.out.println("cropImage(" + src + ")  width: " + templateConfig.getWidth() + "height: " + templateConfig.getHeight());
		
		// Crop output and aspect are both the template photo's size in pixels, so the cropped
		// photo fills that slot one to one.
		int width = (int)templateConfig.getPhoto().getWidth();
		int height = (int)templateConfig.getPhoto().getHeight();
		
        // If no app handles this action, startActivityForResult throws ActivityNotFoundException.
        // Both callers in onActivityResult catch it and fall back to handleUncroppedImage.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setData(src);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedPhotoFile));
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("scale",true); 
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Naming the first matching activity explicitly means no chooser appears when several apps
        // can crop.
        if (list != null && list.size() > 0) {
            ResolveInfo res = list.get(0);
            intent.setClassName(res.activityInfo.packageName,res.activityInfo.name);
        }
        // The result arrives as request code 200 and is read back from croppedPhotoFile, since
        // return-data is off.
        startActivityForResult(intent, 200);
	}
	
	private void handleUncroppedImage(Uri src) {
		System.out.println("handleUncroppedImage(" + src + ")");
		loadImageFromUri(src);
	}
	
	private void showDatePicker() {
		Calendar date;
		// Opens on the chosen date, or on today when none is set.
		if (dateValueCalendar != null) { date = dateValueCalendar; } else { date = Calendar.getInstance(); }
		DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// A fresh Calendar keeps the current time of day; only year, month and day are
				// replaced.
				if (dateValueCalendar == null)
					dateValueCalendar = Calendar.getInstance();
				dateValueCalendar.set(Calendar.YEAR, year);
				dateValueCalendar.set(Calendar.MONTH, monthOfYear);
				dateValueCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				updateDateText();
				
				savePreferences();
			}
		};
		DatePickerDialog datepicker = new DatePickerDialog(this, onDateSet, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		datepicker.show();
	}
	
	private void loadImageFromUri(Uri src) {
		System.out.println("saveImage(" + src + ")");
        try
        {
        	// ContentResolver opens both content and file URIs, so gallery, media-scan and crop
        	// results all go through this one path.
        	AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(src, "r");
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// Decodes with default options, so no downsampling is applied.
        	Bitmap original = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        	fileDescriptor.close();

        	// After saving, moves one page forward as if next were pressed; if that lands on the
        	// last page, the final image is rendered.
        	savePhoto(original);
        	goToNext();
        } catch (IOException e)
        { e.printStackTrace(); }
	}
	
	private void showTimePicker() {
		Calendar time;
		if (timeValueCalendar != null) { time = timeValueCalendar; } else { time = Calendar.getInstance(); }
		TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (timeValueCalendar == null)
					timeValueCalendar = Calendar.getInstance();
				timeValueCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				timeValueCalendar.set(Calendar.MINUTE, minute);
				
				updateTimeText();
				
				savePreferences();
			}
		};
		TimePickerDialog timePicker = new TimePickerDialog(this, onTimeSet, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
		timePicker.show();
	}
	
	private void updateIndicators() {
		for(int i = 0; i < indicators.size(); i++) {
			// Only the indicator whose index equals the displayed child is marked selected.
			indicators.get(i).setSelected(i == viewFlipper.getDisplayedChild());
		}
		// The first page shows the start label and the last page the share label; with a single
		// page the start label wins.
		if (viewFlipper.getDisplayedChild() == 0) {
			nextButton.setText(R.string.annuncio_inizia);
		} else if (viewFlipper.getDisplayedChild() == (indicators.size() - 1)) {
			nextButton.setText(R.string.annuncio_condividi);
		} else {
			nextButton.setText(R.string.annuncio_continua);
		}
	}
	
	private boolean goToPrevious() {
		if (viewFlipper.getDisplayedChild() > 0) {
			viewFlipper.showPrevious();
			updateIndicators();
			return true;
		}
		return false;
	}
	
	private boolean goToNext() {
		// Returns false on the last page, and the next button then shares instead.
		if (viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
			viewFlipper.showNext();
			updateIndicators();
			
			// The final image is rebuilt each time the last page is entered, so edits made on
			// earlier pages show up.
			if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
				renderFinalImage();
			}
			return true;
		}
		return false;
	}
	
	private void renderFinalImage() {
		// The template drawable is drawn at the origin of a canvas sized to the template's width
		// and height.
		Bitmap background = BitmapFactory.decodeResource(getResources(), templateConfig.getDrawableId());

		Bitmap bmOverlay = Bitmap.createBitmap(templateConfig.getWidth(), templateConfig.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        // The photo is drawn first, at the slot's top-left corner. The template drawn next covers
        // it except where the template's pixels are transparent.
        if (annuncioPhotoFile.exists()) {
        	completeView.setVisibility(View.VISIBLE);
        	errorText.setVisibility(View.GONE);
        	Bitmap photo = BitmapFactory.decodeFile(annuncioPhotoFile.getPath());
        	canvas.drawBitmap(photo, templateConfig.getPhoto().getLeft(), templateConfig.getPhoto().getTop(), null);
        }
        canvas.drawBitmap(background, 0, 0, null);
        
        TextPaint textPaint = new TextPaint();
        // Main text is white; drawText sets the shadow color for each box.
        textPaint.setColor(Color.WHITE);
        TextPaint shadowPaint = new TextPaint();
        textPaint.setTypeface(app.getFontManager().getTypeface(FontManager.TYPEF_SECONDARY_REGULAR));
        shadowPaint.setTypeface(app.getFontManager().getTypeface(FontManager.TYPEF_SECONDARY_REGULAR));
        
        String name = nameField.getText().toString();
        String message = messageField.getText().toString();
        String date = dateValue.getText().toString();
        String time = timeValue.getText().toString();
        // The gram suffix is always added, so a weight of 3200 renders as 3200g and an empty field
        // as just g.
        String weight = weightField.getText().toString() + "g";
        
        drawText(canvas, textPaint, shadowPaint, name, templateConfig.getTitle());
        drawText(canvas, textPaint, shadowPaint, message, templateConfig.getSubtitle());
        drawText(canvas, textPaint, shadowPaint, date, templateConfig.getDate());
        drawText(canvas, textPaint, shadowPaint, time, templateConfig.getTime());
        drawText(canvas, textPaint, shadowPaint, weight, templateConfig.getWeight());
        
        
        completeView.setImageBitmap(bmOverlay);
        
        // Kept for shareImage, which writes this bitmap rather than drawing again.
        finalBitmap = bmOverlay;
	}

	public void drawText(Canvas canvas, TextPaint paint, TextPaint shadow, String text, AnnouncementTemplate.TextBox box)
    {
        // text width taken from the box
        int textWidth = (int) box.getWidth();

        // The fitted size goes on both paints, so the shadow and the text wrap into identical
        // lines.
        float size = this.computeTextSize(paint, text, box);
        paint.setTextSize(size);
        shadow.setTextSize(size);
        shadow.setColor(box.getColor());
        
        // init StaticLayout for text
        StaticLayout shadowLayout = new StaticLayout(text, shadow, textWidth, box.getAlignment(), 1.0f, 0.0f, false);
        StaticLayout textLayout = new StaticLayout(text, paint, textWidth, box.getAlignment(), 1.0f, 0.0f, false);

        // draw the shadow slightly offset from the box position
        canvas.save();
        canvas.translate(box.getLeft() + 3, box.getTop() + 3);
        shadowLayout.draw(canvas);
        // Restoring undoes the 3-pixel shadow offset, so the next translate starts from the canvas
        // origin instead of adding to it.
        canvas.restore();
        // draw the text at the box position
        canvas.save();
        canvas.translate(box.getLeft(), box.getTop());
        textLayout.draw(canvas);
        canvas.restore();
    }
	
	private void updateDateText() {
		// Uses the locale's short date format; an unset date shows an empty string.
		dateValue.setText(dateValueCalendar != null ? DateFormat.getDateInstance(DateFormat.SHORT).format(dateValueCalendar.getTime()) : "");
	}
	
	private void updateTimeText() {
		timeValue.setText(timeValueCalendar != null ? DateFormat.getTimeInstance(DateFormat.SHORT).format(timeValueCalendar.getTime()) : "");
	}
	
	private void shareImage() {
        // Nothing is shared until a photo exists. finalBitmap comes from renderFinalImage, which
        // goToNext runs on entering the last page, and that is the only page where the next button
        // calls this method.
        if (annuncioPhotoFile.exists()) {
            try {
            	// Saved in the public Pictures directory under the entered name, so sharing again
            	// with the same name overwrites the earlier file.
            	File shareFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "annuncio " + nameField.getText().toString() + ".jpg");
            	FileOutputStream out = new FileOutputStream(shareFile);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The FileProvider authority is the package name plus .fileprovider and has to
				// match the provider the app declares.
				shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", shareFile));
				shareIntent.setType("image/png");
				shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(shareIntent);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
	}
	public void capturePhoto() {
        System.out.println("captureFertilitaImage()");
        try {
            // Creates a new, uniquely named temp file for each capture; if creation throws, the
            // field keeps its earlier path.
            tempPhotoFile = File.createTempFile("iContrazioniTemp", ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) { e.printStackTrace(); }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a FileProvider content URI rather than a raw file path.
        Uri tempUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", tempPhotoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The capture and the spinner start only when some app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 100);
            progressDialog.show();
        }
    }
	public void pickImageFromGallery() {
        System.out.println("selectFertilitaImageFromGallery()");
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Gallery results come back as request code 101.
        startActivityForResult(photoPickerIntent, 101);
    }
	
	@Override
	public void finish() {
		super.finish();
		// Reverses the slide animation that onCreate uses on entry.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	// request codes: 100 camera capture, 101 gallery pick, 200 crop
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 100: {
			if(resultCode == RESULT_OK) {
                // Registers the captured file with the media scanner, whose callback supplies the
                // content URI for the crop step.
                MediaScannerConnection.scanFile(ActivityAnnuncio.this, new String[]{tempPhotoFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, final Uri uri) {
                        // The scanner calls back on a binder thread; the crop and the views go on
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    cropImage(uri);
                                } catch(ActivityNotFoundException e) {
                                    handleUncroppedImage(uri);
                                }
                            }
                        });
                    }
                });
                // Returning skips the hide at the end, so the spinner stays up through scan, crop
                // and load until savePhoto hides it.
                return;
            }
			break;
		}
		case 101: {
			if(resultCode == RESULT_OK) {
                // A gallery result carries the picked image as its data URI.
                Uri selectedImageUri = data.getData();
                try {
                    cropImage(selectedImageUri);
                } catch(ActivityNotFoundException e) {
                    handleUncroppedImage(selectedImageUri);
                }
                return;
            }
			break;
		}
		case 200: {
			if(resultCode == RESULT_OK) {
                // The crop app wrote its output to croppedPhotoFile, which cropImage passed as
                // EXTRA_OUTPUT.
                Uri selectedImageUri = Uri.fromFile(croppedPhotoFile);
                loadImageFromUri(selectedImageUri);
                // Deleted only after loadImageFromUri has decoded and saved it, which it does
                // synchronously on the line above.
                croppedPhotoFile.delete();
                return;
            }
			break;
		}
		}
		// Cancelled or failed results and unknown request codes end here and close the spinner.
		progressDialog.hide();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the earlier pages and leaves the activity only from the first one.
		if (!goToPrevious())
			super.onBackPressed();
	}
	
	private void restorePreferences() {
		
		// Missing keys keep the current field values, which are 0 for both on a first launch.
		templateType = prefs.getInt("annuncio.type", templateType);
		colorType = prefs.getInt("annuncio.color", colorType);

		nameField.setText(prefs.getString("annuncio.name", ""));
		messageField.setText(prefs.getString("annuncio.message", ""));
		
		// Date and time are restored only when stored, so values that were never set stay null and
		// show as empty.
		if (prefs.contains("annuncio.data")) {
			dateValueCalendar = Calendar.getInstance();
			dateValueCalendar.setTimeInMillis(prefs.getLong("annuncio.data", System.currentTimeMillis()));
			updateDateText();
		}
		if (prefs.contains("annuncio.ora")) {
			timeValueCalendar = Calendar.getInstance();
			timeValueCalendar.setTimeInMillis(prefs.getLong("annuncio.ora", System.currentTimeMillis()));
			updateTimeText();
		}
		
		weightField.setText(prefs.getString("annuncio.peso", ""));
		// The unit label is highlighted only when a weight is entered, the same rule the weight
		// field's watcher applies.
		weightUnit.setTextColor(getResources().getColor(weightField.getText().toString().length() > 0 ? R.color.text_annuncio : R.color.text_unselected_light));
	}
	
	private void savePreferences() {
		// Writes the whole form at once, so any single edit saves the current value of every
		// field.
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("annuncio.type", templateType);
		editor.putInt("annuncio.color", colorType);

		editor.putString("annuncio.name", nameField.getText().toString());
		editor.putString("annuncio.message", messageField.getText().toString());
		
		// A null calendar removes its key, so restorePreferences leaves that value unset next
		// time.
		if (dateValueCalendar != null) {
			editor.putLong("annuncio.data", dateValueCalendar.getTimeInMillis());
		} else {
			editor.remove("annuncio.data");
		}
		if (timeValueCalendar != null) {
			editor.putLong("annuncio.ora", timeValueCalendar.getTimeInMillis());
		} else {
			editor.remove("annuncio.ora");
		}
		
		editor.putString("annuncio.peso", weightField.getText().toString());
		
		// commit writes synchronously, and the text watchers call this on every change to a field.
		editor.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = getSharedPreferences("com.norleria.icontrazioni.ANNUNCIO_PREFERENCE", Context.MODE_PRIVATE);
		
		// Fixed path at the external storage root, so the photo outlives the activity and onCreate
		// finds it again.
		annuncioPhotoFile = new File(Environment.getExternalStorageDirectory(), "annuncioFoto.jpg");
		
		tempPhotoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        		"iContrazioniTemp.jpg");
		croppedPhotoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "iContrazioni_cropped_temp.jpg");
		
		// Non-cancelable spinner that stays up while a camera photo is processed.
		progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setCancelable(false);
		
		setContentView(R.layout.activity_annuncio);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		app = (OBApp) getApplication();
		app.getFontManager().applyTypeface(findViewById(R.id.content));
		tracker = app.getTracker();
		
		backButton = findViewById(R.id.buttonBack);
		nextButton = (TextView) findViewById(R.id.nextButton);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		indicatorContainer = (LinearLayout) findViewById(R.id.indicatorContainer);
		
		nameField = (EditText) findViewById(R.id.nomeAnnuncioValue);
		messageField = (EditText) findViewById(R.id.messaggioAnnuncioValue);
		
		dateLayout = findViewById(R.id.dataLayout);
		dateValue = (TextView) findViewById(R.id.dataAnnuncioValue);
		
		timeLayout = findViewById(R.id.oraLayout);
		timeValue = (TextView) findViewById(R.id.oraAnnuncioValue);
		
		weightField = (EditText) findViewById(R.id.pesoAnnuncioValue);
		weightUnit = (TextView) findViewById(R.id.pesoAnnuncioUnit);

		templateButton1 = (ImageView) findViewById(R.id.annuncio_tema_1);
		templateButton2 = (ImageView) findViewById(R.id.annuncio_tema_2);
		templateButton3 = (ImageView) findViewById(R.id.annuncio_tema_3);
		templateButton4 = (ImageView) findViewById(R.id.annuncio_tema_4);
		blueButton = (ImageView) findViewById(R.id.annuncio_tema_blu);
		pinkButton = (ImageView) findViewById(R.id.annuncio_tema_rosa);
		photoView = (ImageView) findViewById(R.id.annuncio_scatta_image);
		if (annuncioPhotoFile.exists()) {
			photoView.setImageURI(Uri.fromFile(annuncioPhotoFile));
		}
		completeView = (ImageView) findViewById(R.id.annuncio_completo);
		errorText = (TextView) findViewById(R.id.annuncio_error);
		completeView.setVisibility(View.GONE);
		
		// Restored before the text watchers below are attached. Otherwise each setText would call
		// savePreferences while later fields were still empty, overwriting their stored values.
		restorePreferences();
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Cleared first, so the container holds only the indicators inflated here, whatever the
		// layout put in it.
		indicatorContainer.removeAllViews();
		for(int i = 0; i < viewFlipper.getChildCount(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_indicator, indicatorContainer, false);
			indicatorContainer.addView(view);
			indicators.add(view);
		}
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the last page goToNext returns false, so the button shares instead.
				if (!goToNext()) {
					shareImage();
				}
				updateIndicators();
			}
		});
		
		updateIndicators();
		
		// Called with the restored type, so templateChanged is false and the saved photo is kept;
		// it also creates templateConfig before any crop or render can run.
		selectTemplate(templateType, colorType);
		
		nameField.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change to the name is saved immediately.
				savePreferences();
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void afterTextChanged(Editable s) { }
		});
		nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int id, KeyEvent event) {
				boolean handled = false;
		        // Next on the name field only closes the keyboard; returning true consumes the
		        // action.
		        if (id == EditorInfo.IME_ACTION_NEXT) {
		            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
		            handled = true;
		        }
		        return handled;
		    }
		});
		messageField.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				savePreferences();
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void afterTextChanged(Editable s) { }
		});

		
		View.OnClickListener onDateClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		};
		dateLayout.setOnClickListener(onDateClick);
		dateValue.setOnClickListener(onDateClick);

		View.OnClickListener onTimeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		};
		timeLayout.setOnClickListener(onTimeClick);
		timeValue.setOnClickListener(onTimeClick);

		weightField.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				weightUnit.setTextColor(getResources().getColor(s.length() > 0 ? R.color.text_annuncio : R.color.text_unselected_light));
				savePreferences();
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void afterTextChanged(Editable s) { }
		});
		weightField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int id, KeyEvent event) {
		        // Done on the weight field moves forward one page. False is returned either way,
		        // so the default editor action still runs.
		        if (id == EditorInfo.IME_ACTION_DONE) {
		            if (goToNext())
		            	return false;
		        }
		        return false;
		    }
		});
		

		templateButton1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Each template button keeps the current color and each color button keeps the
				// current template; saving after selectTemplate stores the new value.
				selectTemplate(0, colorType);
				savePreferences();
			}
		});
		templateButton2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTemplate(2, colorType);
				savePreferences();
			}
		});
		templateButton3.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTemplate(3, colorType);
				savePreferences();
			}
		});
		templateButton4.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTemplate(4, colorType);
				savePreferences();
			}
		});
		blueButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTemplate(templateType, 0);
				savePreferences();
			}
		});
		pinkButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTemplate(templateType, 1);
				savePreferences();
			}
		});
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAnnuncio.this);
				builder.setTitle(R.string.settings_foto_scegli_title);
				builder.setPositiveButton(R.string.settings_foto_scegli_camera, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	// Both the camera and gallery options go through StoragePermissions, whose
			        	// permission result arrives in onRequestPermissionsResult below.
			        	StoragePermissions.ensureStoragePermission(ActivityAnnuncio.this);
			        	dialog.dismiss();
			        }
			    });
				builder.setNegativeButton(R.string.settings_foto_scegli_gallery, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	StoragePermissions.ensureStorageWritePermission(ActivityAnnuncio.this);
			        	dialog.dismiss();
			        }
			    });
				builder.show();
			}
		});
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results on to StoragePermissions along with this activity.
        StoragePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A screen view is sent on every resume, not only when the activity is created.
		tracker.setScreenName("annuncement");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
}
