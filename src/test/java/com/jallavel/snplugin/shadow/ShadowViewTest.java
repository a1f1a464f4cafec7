/*
 * Checks that the shadow component pads its inner view by the shadow limit less the offset on
 * shown sides and not at all on hidden sides. It also checks that a broken cornerRadius value
 * leaves the earlier corners in force. After setting props it lays the host out at 200x120 and
 * reads the paddings and the inner view's position and size. It then draws the host and samples
 * pixels at a corner and the centre.
 */
package com.jallavel.snplugin.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanvelor.EpcTestRunner;
import com.lihang.ShadowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

@RunWith(EpcTestRunner.class)
public class ShadowViewTest {

	@Test
	public void innerSitsInsideShadowPadding() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new ShadowProxy().onCreate(app);
		UniVContainer<?> c = UniSDKEngine.createComponent("sn-shadow-view", new UniSDKInstance(app), null);
		UniSDKEngine.setProp(c, "limit", "12");
		UniSDKEngine.setProp(c, "offsetX", "4");
		UniSDKEngine.setProp(c, "offsetY", "6.5");
		UniSDKEngine.setProp(c, "hidden", "{right:true,bottom:true}");
		UniSDKEngine.setProp(c, "cornerRadius", "{leftTop:200,rightBottom:200}");
		// Cut-off JSON; the pixel checks below show the earlier per-corner value still holds.
		UniSDKEngine.setProp(c, "cornerRadius", "{leftTop:");
		c.setBackgroundColor("#00ff00");

		ShadowLayout host = (ShadowLayout) c.getHostView();
		View inner = c.getRealView();
		host.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		host.layout(0, 0, 200, 120);
		// limit 12, less the offset the shadow moves away by; hidden sides get nothing
		assertEquals(8, host.getLeftPadding());
		// Top: 12 less offsetY 6.5 is 5.5, which comes out as 6.
		assertEquals(6, host.getTopPadding());
		assertEquals(0, host.getRightPadding());
		assertEquals(0, host.getBottomPadding());
		assertEquals(host.getLeftPadding(), inner.getX(), 0f);
		assertEquals(host.getTopPadding(), inner.getY(), 0f);
		// Width is 200 less the left padding only, since the right side is hidden; height is 120
		// less the top padding of 6.
		assertEquals(200 - 8, inner.getLayoutParams().width);
		assertEquals(120 - 6, inner.getLayoutParams().height);

		Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		host.draw(new Canvas(bitmap));
		// left top stays round after the broken JSON; right top was left out of it, so square
		assertNotEquals(0xFF00FF00, bitmap.getPixel(9, 7));
		// Inside the top right corner region, yet plain background green, so no rounding cut it.
		assertEquals(0xFF00FF00, bitmap.getPixel(198, 7));
		// The centre pixel shows the background fills the inner view.
		assertEquals(0xFF00FF00, bitmap.getPixel(100, 60));
	}
}
