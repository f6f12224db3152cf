/*
 * Decides whether to send one ping and, if so, queues it on the uploader reached through the
 * object held in sdk, using settings read from that instance's dictionary object. The caller
 * supplies state through the public fields: sdk, fpid and lastPingTime are read, and pingTime and
 * fpidValue are written once a ping is queued. trySendEmmPing returns true only when a built URL
 * was handed to the uploader; every other path returns false, some of them after logging the
 * reason.
 */
package app.epg;

import android.text.TextUtils;

import com.nielsen.app.sdk.O_2;
import com.nielsen.app.sdk.a_2;
import com.nielsen.app.sdk.j_2;
import com.nielsen.app.sdk.v_2;
import com.nielsen.app.sdk.z_2;

import org.json.JSONArray;
import org.json.JSONException;

public final class EmmPingSender{

	public Object pingTime;
	public Object lastPingTime;
	public Object sdk;
	public Object fpid;
	public Object fpidValue;

	/**
	 * Gates run in order: the configured sfcode must appear in the JSON list under
	 * nol_emmsfcodelist; then, if the fpid path is usable, the TTL must have passed; finally the
	 * chosen URL must be non-empty both before and after passing through dictionary.x.
	 */
	public boolean trySendEmmPing() {
		boolean sfcodeListed;
		j_2 sdkInstance = (j_2) this.sdk;
		boolean matched = false;
		if (sdkInstance != null) {
			a_2 processor = sdkInstance != null ? sdkInstance.n : null;
			v_2 uploader = sdkInstance != null ? sdkInstance.o : null;
			O_2 sdkUtils = sdkInstance != null ? sdkInstance.m : null;
			// All three parts are needed below: processor supplies the dictionary, uploader
			// receives the request and sdkUtils supplies the last argument of the upload call.
			if ((processor == null || uploader == null || sdkUtils == null) ? false : true) {
				z_2 dictionary = processor.G;
				if (dictionary != null) {
					String sfcode = dictionary.d("nol_sfcode");
					String sfcodeList = dictionary.d("nol_emmsfcodelist");
					boolean useFpid = false;
					// An empty or absent list allows no sfcode, so the ping is refused.
					if (!TextUtils.isEmpty(sfcodeList)) {
						try {
							JSONArray codes = new JSONArray(sfcodeList);
							for (int i = 0; i < codes.length(); i++) {
								// Matching ignores case, so a list entry "ABC" accepts an sfcode
								// "abc"; a null sfcode matches nothing.
								if (codes.getString(i).equalsIgnoreCase(sfcode)) {
									matched = true;
									break;
								}
							}
							sfcodeListed = matched;
						} catch (JSONException e) {
							Object[] args = {e.getMessage()};
							((j_2) this.sdk).f(e, 'E', "JSON Exception occurred while validating Emm sfcode list for Emm ping - (%s)", args);
							sfcodeListed = false;
						}
					} else {
						sfcodeListed = false;
					}
					if (sfcodeListed) {
						boolean fpidEnabled = O_2.s(dictionary.d("enableFpid"), false);
						String fpidUrl = dictionary.d("nol_fpidURL_app");
						// The fpid path needs all three: the enableFpid check passing, a non-empty
						// nol_fpidURL_app and a non-empty fpid field.
						if (fpidEnabled && !TextUtils.isEmpty(fpidUrl) && !TextUtils.isEmpty((String) this.fpid)) {
							useFpid = true;
						}
						if (useFpid) {
							long ttl = dictionary.c(0L, "nol_emm_ttl");
							// A missing lastPingTime counts as 0; a non-numeric one makes
							// parseLong throw. Example: lastPing 1000 and ttl 500 refuse a ping at
							// time 1400 (400 <= 500) and allow one at 1600; exactly 1500 is still
							// refused.
							long lastPing = TextUtils.isEmpty((String) this.lastPingTime) ? 0L : Long.parseLong((String) this.lastPingTime);
							if (O_2.S() - lastPing <= ttl) {
								((j_2) this.sdk).d('D', "Unable to process Emm ping as it's TTL is not expired ! ");
								return false;
							}
						}
						// Without the fpid path the URL comes from nol_emmURL_app, so the TTL gate
						// applies only to fpid pings.
						String pingUrl = dictionary.d(useFpid ? "nol_fpidURL_app" : "nol_emmURL_app");
						if (!TextUtils.isEmpty(pingUrl)) {
							// fpid is placed under nol_fpid before the URL passes through x, and
							// the key is taken out again after the upload call.
							dictionary.n("nol_fpid", (String) this.fpid);
							String url = dictionary.x(pingUrl);
							if (!url.isEmpty()) {
								uploader.f(1, -1, 15, O_2.S(), url, "GET", sdkUtils.D());
								((j_2) this.sdk).d('D', "Emm ping generated");
								this.pingTime = String.valueOf(O_2.S());
								this.fpidValue = TextUtils.isEmpty((String) this.fpid) ? (String) this.fpid : (String) this.lastPingTime == null ? (String) this.pingTime : (String) this.lastPingTime;
								// The removal holds the dictionary's lock, and a failure there is
								// only logged, so the method still returns true.
								synchronized (dictionary) {
									try {
										dictionary.k.remove("nol_fpid");
									} catch (Exception e) {
										dictionary.a.f(e, 'E', "Cound not remove key(%s) from dictionary", "nol_fpid");
									}
								}
								return true;
							}
							return false;
						}
						((j_2) this.sdk).d('D', "Emm ping is disabled");
						return false;
					}
					((j_2) this.sdk).d('D', "Unable to process Emm ping as current sfcode (%s) is not present in emm sfcode list (%s)", sfcode, sfcodeList);
					return false;
				}
			}
		}
		return false;
	}
}
