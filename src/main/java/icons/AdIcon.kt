package icons

import org.json.JSONObject

/**
 * One icon of a client-side tracked ad (an "icons" entry of the ad metadata, e.g. an ad-choices icon):
 * kept as the service gives it. Its only user is the ad model (com.dalvivel.clientsideadtracking.tracking.model.Ad);
 * nothing in the tree reads an icon's fields.
 */
class AdIcon(val json: JSONObject)
