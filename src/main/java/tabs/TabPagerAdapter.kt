package tabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.ui.recording.TabModel

/**
 * Pages a tabbed screen: each tab's fragment is made from the class its tab item names, and the
 * pager records it in the model's fragments while it exists.
 */
class TabPagerAdapter(private val fragmentManager: FragmentManager, private val tabs: TabModel<Fragment>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = tabs.items.size

    override fun getItem(position: Int): Fragment {
        val item = tabs.items[position]
        return fragmentManager.fragmentFactory.instantiate(tabs.context.classLoader, item.fragmentClass!!)
    }

    override fun instantiateItem(container: android.view.ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is Fragment) {
            tabs.fragments[position] = fragment
        }
        return fragment
    }

    override fun destroyItem(container: android.view.ViewGroup, position: Int, item: Any) {
        tabs.fragments.remove(position)
        super.destroyItem(container, position, item)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val item = tabs.items[position]
        return if (item.iconOnly) null else item.title
    }
}
