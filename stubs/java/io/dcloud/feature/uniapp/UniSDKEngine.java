package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;
import io.dcloud.feature.uniapp.utils.UniUtils;

/**
 * Stand-in for the uni-app host SDK (not served here): the registry of component tags, and the
 * host's part of creating a component by its tag and setting its props.
 */
public class UniSDKEngine {
	private static final Map<String, Class<? extends UniVContainer>> sContainers = new HashMap<>();

	public static void registerUniVContainer(String tag, Class<? extends UniVContainer> cls) throws WXException {
		if (tag == null || tag.isEmpty() || cls == null) {
			throw new WXException("a component needs a tag and a class");
		}
		sContainers.put(tag, cls);
	}

	/** As the host does for a tag in a page: creates the component and its host view. */
	public static UniVContainer<?> createComponent(String tag, UniSDKInstance instance, AbsVContainer parent) throws WXException {
		Class<? extends UniVContainer> cls = sContainers.get(tag);
		if (cls == null) {
			throw new WXException("no component registered as " + tag);
		}
		UniVContainer<?> component;
		try {
			component = cls.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
					.newInstance(instance, parent, new AbsComponentData());
		} catch (ReflectiveOperationException e) {
			throw (WXException) new WXException("cannot create " + tag).initCause(e);
		}
		component.createView();
		return component;
	}

	/**
	 * As the host does for an attribute: calls the setter marked with that @UniComponentProp name.
	 * The value goes to an int parameter through UniUtils.parseInt, to a float one through
	 * Float.parseFloat of its text, and to any other as it is.
	 */
	public static void setProp(AbsVContainer<?> component, String name, Object value) throws WXException {
		for (Method method : component.getClass().getMethods()) {
			UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
			if (prop == null || !prop.name().equals(name) || method.getParameterCount() != 1) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			Object arg = value;
			if (type == int.class || type == Integer.class) {
				arg = UniUtils.parseInt(value);
			} else if (type == float.class || type == Float.class) {
				arg = Float.parseFloat(String.valueOf(value).trim());
			}
			try {
				method.invoke(component, arg);
			} catch (IllegalAccessException | InvocationTargetException e) {
				throw (WXException) new WXException("prop " + name + " failed").initCause(e);
			}
			return;
		}
		throw new WXException("no prop " + name + " on " + component.getClass().getName());
	}
}
