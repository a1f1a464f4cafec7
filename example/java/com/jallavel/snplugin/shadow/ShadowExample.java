/*
 * Drives one shadow-view component through the uni-app engine the way a page would, then renders
 * it to a PNG. The plug-in is registered first so the component can be created by its tag. Props
 * then go in as strings, and cornerRadius and hidden are each set twice: first as a plain value,
 * then as a per-corner or per-side object. A TextView child goes into the inner view, and the host
 * view is measured and laid out at a fixed 400x240. The host is drawn over a light grey fill, and
 * the bitmap is written under target/.
 */
package com.jallavel.snplugin.shadow;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanvelor.EpcTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

/**
 * Plays the uni-app host for one sn-shadow-view: registers the plug-in, creates the component
 * by its tag, sets its props and styles as a page would, lays it out with a child and draws it
 * to target/shadow-view.png. Run with: mvn -q test -Pexample
 */
@RunWith(EpcTestRunner.class)
public class ShadowExample {

	@Test
	public void drawShadowView() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the plug-in with the app before createComponent looks up "sn-shadow-view".
		new ShadowProxy().onCreate(app);
		UniVContainer<?> view = UniSDKEngine.createComponent("sn-shadow-view", new UniSDKInstance(app), null);
		UniSDKEngine.setProp(view, "color", "rgba(0,0,96,0.6)");
		UniSDKEngine.setProp(view, "limit", "24");
		UniSDKEngine.setProp(view, "offsetX", "6");
		UniSDKEngine.setProp(view, "offsetY", "10");
		UniSDKEngine.setProp(view, "cornerRadius", "40");
		// The second cornerRadius call uses the per-corner object form after the single-number
		// form, as hidden does below with its per-side form.
		UniSDKEngine.setProp(view, "cornerRadius", "{leftTop:120,rightTop:0,leftBottom:0,rightBottom:120}");
		UniSDKEngine.setProp(view, "hidden", "true");
		UniSDKEngine.setProp(view, "hidden", "{right:false,bottom:false,left:false}");
		view.setBackgroundColor("#fff8e1");
		view.setBorderWidth("borderWidth", 3f);
		view.setBorderColor("borderColor", "#e65100");

		TextView child = new TextView(app);
		child.setText("sn-shadow-view");
		child.setTextSize(20);
		child.setGravity(Gravity.CENTER);
		// The child goes into the inner real view; the host view, which wraps it, is what gets
		// measured, laid out and drawn.
		view.getRealView().addView(child);

		View host = view.getHostView();
		int w = 400, h = 240;
		// Both specs are EXACTLY, so the host takes exactly w by h whatever its content asks for.
		host.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		host.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The grey fill lies under the host so anything drawn outside the content area shows
		// against it.
		canvas.drawColor(0xFFEEEEEE);
		host.draw(canvas);

		// The relative path resolves against the working directory; FileOutputStream throws if
		// target does not exist.
		File png = new File("target/shadow-view.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
	}
}
