package com.symerex.client.connect.core.profile

import java.util.LinkedList

/** The per-profile data kept on this device (stored as JSON in the app preferences), newest first. */
class LocalProfiles {
    @JvmField
    var local_profiles: LinkedList<LocalProfileData> = LinkedList()
}
