/*
 * A ViewPager subclass that exposes the code and layout constructors and adds no behaviour of its
 * own.
 */
package com.elvotix.bato.util

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class KKViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
