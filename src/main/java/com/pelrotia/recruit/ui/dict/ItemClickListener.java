/*
 * A callback that receives the clicked item as an untyped Object.
 */
package com.pelrotia.recruit.ui.dict;

public interface ItemClickListener {
	abstract void onItemClick(Object data);
}
