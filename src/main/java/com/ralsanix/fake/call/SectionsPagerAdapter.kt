package com.ralsanix.fake.call

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The main screen's pages: the Call tab and the History tab. The single-argument constructor
 * keeps setUserVisibleHint, which FragmentHistory uses to refresh its rows when shown.
 */
class SectionsPagerAdapter(
    context: Context,
    fm: FragmentManager,
    private val tabCount: Int
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment =
        if (position == 0) FragmentCall() else FragmentHistory()

    override fun getPageTitle(position: Int): CharSequence = TAB_TITLES[position]

    override fun getCount() = tabCount

    companion object {
        private val TAB_TITLES = arrayOf("Call", "History")
    }
}
