package com.lanvelor.view;

/**
 * A book reading view that IViewPager can be handed; nothing is called on it.
 */
public interface IBookReadView {
}
