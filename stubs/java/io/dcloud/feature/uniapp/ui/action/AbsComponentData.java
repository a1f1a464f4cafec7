package io.dcloud.feature.uniapp.ui.action;

/**
 * Stand-in for the uni-app host SDK (not served here): the data the host keeps for a component.
 * Components only pass it on, so it holds nothing.
 */
public class AbsComponentData {
}
