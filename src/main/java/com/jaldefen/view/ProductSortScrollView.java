package com.jaldefen.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Declares only the Context constructor; layout inflation needs a Context and AttributeSet
 * constructor, so this is built in code.
 */
public class ProductSortScrollView extends ScrollView{

	public ProductSortScrollView(Context context) {
		super(context);
		
	}

}
