/*
 * Single-method callback interface; implementations receive a SwipeMenu in create.
 */
package com.soltaren.swipemenulistview;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);

}
