package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/**
 * Stand-in for the uni-app host SDK (not served here): a component that holds child components.
 * The host calls {@link #createView()} once, then the style hooks and the props. The parent and
 * the component data are not used by this stand-in.
 */
public abstract class AbsVContainer<T extends ViewGroup> {
	private final UniSDKInstance mInstance;
	private T mHost;

	protected AbsVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
		mInstance = instance;
	}

	protected abstract T initComponentHostView(Context context);

	/** Called by the host: creates the host view in the instance's Context. */
	public void createView() {
		mHost = initComponentHostView(mInstance.getContext());
	}

	public T getHostView() {
		return mHost;
	}

	/** The group that child components are added to. */
	public ViewGroup getRealView() {
		return mHost;
	}

	/** The page's design width that sizes are given against: 750, the uni-app design width. */
	public int getViewPortWidth() {
		return 750;
	}

	// Style hooks the host calls for background-color, border-*-width and border-*-color; they do
	// nothing unless a component overrides them.
	public void setBackgroundColor(String color) {
	}

	public void setBorderWidth(String key, float value) {
	}

	public void setBorderColor(String key, String value) {
	}
}
