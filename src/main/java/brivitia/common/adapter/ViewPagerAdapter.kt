package brivitia.common.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages added with addFragment, shown in the order added; the title is the tab text.
 */
open class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    val fragment = ArrayList<Fragment>()
    val title = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        this.fragment.add(fragment)
        this.title.add(title)
    }

    override fun getItem(position: Int): Fragment = fragment[position]

    override fun getCount(): Int = fragment.size

    override fun getPageTitle(position: Int): CharSequence? = title.getOrNull(position)
}
