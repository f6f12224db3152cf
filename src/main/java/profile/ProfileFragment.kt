package profile

import com.symerex.client.connect.tv.settings.profiles.ProfileListFragment

/** The TV screen of the signed-in account's profiles (the settings' Profile entry): the profile list. */
class ProfileFragment : ProfileListFragment()
