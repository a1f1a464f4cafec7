package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/**
 * Stand-in for the uni-app host SDK (not served here): the base of plug-in containers. This
 * stand-in creates every view at once, so ref and lazy are not used.
 */
public abstract class UniVContainer<T extends ViewGroup> extends AbsVContainer<T> {
	public UniVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
		super(instance, parent, data);
	}

	public UniVContainer(UniSDKInstance instance, AbsVContainer parent, String ref, boolean lazy, AbsComponentData data) {
		this(instance, parent, data);
	}

	public UniVContainer(UniSDKInstance instance, AbsVContainer parent, boolean lazy, AbsComponentData data) {
		this(instance, parent, data);
	}
}
