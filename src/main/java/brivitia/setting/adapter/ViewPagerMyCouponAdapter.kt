/*
 * Stores each page fragment the base adapter creates or restores at its position in the inherited
 * fragment collection, so it can be reached later by index.
 */
package brivitia.setting.adapter

import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import brivitia.common.adapter.ViewPagerAdapter
import brivitia.setting.fragment.MyCouponSelectedFragment

class ViewPagerMyCouponAdapter(fm: FragmentManager): ViewPagerAdapter(fm) {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // The cast assumes every page is a MyCouponSelectedFragment, and any other type throws
        // ClassCastException.
        val fragment = super.instantiateItem(container, position) as MyCouponSelectedFragment

        this.fragment.set(position, fragment)

        return fragment
    }
}
