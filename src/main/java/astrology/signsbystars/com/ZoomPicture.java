/*
 * Shows a saved picture and lets the user pinch to zoom, twist to rotate and drag to pan it. The
 * file name comes from shared preferences. It is resolved against a signsbystars folder in the
 * public Pictures directory when external storage is writable, and against app-private storage
 * otherwise. The three gesture listeners only update the shared scale, rotation and offset fields.
 * onTouch feeds each event to all three detectors and then rebuilds the image matrix from those
 * fields.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import astrology.signsbystars.com.multitouch.gesturedetectors.MoveGestureDetector;
import astrology.signsbystars.com.multitouch.gesturedetectors.RotateGestureDetector;

import java.io.File;

public class ZoomPicture extends Activity implements View.OnTouchListener
{
	private MyApp app;
	public String file_picture_zoom;
	private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private Matrix mMatrix = new Matrix();
    /**
     * The starting zoom of 1.3 is applied in onCreate before any touch, and onScale keeps later
     * values between 0.1 and 10.
     */
    private float mScaleFactor = 1.3f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private int mImageWidth;
    private int mImageHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom_picture);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		app = ((MyApp)this.getApplication());
		
		ImageView imageView = (ImageView)findViewById(R.id.imageView);
		
		String path;
		if (app.isExternalStorageWritable())
		{
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
			path = path + "/signsbystars";
		} else {
			path = getFilesDir().toString();
		}
		SharedPreferences prefs = getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
		file_picture_zoom = prefs.getString("file_picture_zoom", "");
		
		File imgFile = new  File(path, file_picture_zoom);
		Uri myUri = Uri.fromFile(imgFile);

		imageView.setImageURI(myUri);	
		
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		mMatrix.postScale(mScaleFactor, mScaleFactor);
        imageView.setImageMatrix(mMatrix);
        // The drawable is loaded only to read its intrinsic size for the rotation pivot. If
        // loading yields null, the catch blocks set that dimension to 0, and rotation then pivots
        // at the top-left corner.
        Drawable tmp_drawable = Drawable.createFromPath(path + "/" + file_picture_zoom);
        try
        {
        	mImageHeight = tmp_drawable.getIntrinsicHeight();
        } catch (Exception e) {mImageHeight = 0;}
        try
        {
        	mImageWidth = tmp_drawable.getIntrinsicWidth();
        } catch (Exception e) {mImageWidth = 0;}
        
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.zoom_picture, menu);
		return true;
	}
	/**
	 * Every menu item, including the home-as-up arrow, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		finish();
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        // The pivot is the centre of the scaled but untranslated image, so a 200x100 image at
        // scale 2 rotates about (200, 100).
        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        // The matrix is rebuilt from scratch on every event in scale, rotate, translate order, so
        // the pan offset is applied last in screen pixels and is neither scaled nor rotated.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        mMatrix.postTranslate(mFocusX, mFocusY);

        ImageView view_temp = (ImageView) view;
        view_temp.setImageMatrix(mMatrix);
        return true;
	}

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
        	mScaleFactor *= detector.getScaleFactor();
        	// This clamps the running zoom, so 1.3 multiplied by a 10x pinch stops at 10 instead
        	// of 13.
        	mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener
    {
        @Override
        public boolean onRotate(RotateGestureDetector detector)
        {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener
    {
        @Override
        public boolean onMove(MoveGestureDetector detector)
        {
            // The focus movement since the previous event is added to the running offset, so one
            // drag after another keeps adding to the pan.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            return true;
        }
    }
}
