/*
 * Resolves a Retrofit call's interface method name to a numeric diagnostic code through a lazily
 * built, lock-guarded map. getDiagnosticCode takes the Invocation, gets the method's simple name
 * and looks it up. The first lookup fills the map, and every fill and read happens under the map's
 * own lock. Lookup is by name alone, so overloads or same-named methods on different interfaces
 * share one code.
 */
package com.symerex.client.rest.diagcodes

import retrofit2.Invocation

// map from API method to diagnostic code

private val diagnosticCodesMap = hashMapOf<String, Int>()

/**
 * Clears before filling, so a rerun yields the same entries rather than adding to old ones; its
 * only caller holds the map's lock.
 */
private fun buildMapOfApiMethodToCode() {
    diagnosticCodesMap.clear()
    diagnosticCodesMap["getClientConfig"] = 2

    diagnosticCodesMap["checkForAppUpgrade"] = 4
    diagnosticCodesMap["checkForAppVersionUpgrade"] = 5

    diagnosticCodesMap["getCurrentProfile"] = 7
    diagnosticCodesMap["getListOfProfiles"] = 8
    diagnosticCodesMap["getPurchased"] = 10

    diagnosticCodesMap["getOfferIds"] = 13

    diagnosticCodesMap["getOfferDetailsObservable"] = 15

    diagnosticCodesMap["getTemplate"] = 32 // 0x20
    diagnosticCodesMap["registerDevice"] = 804

    diagnosticCodesMap["deregisterDevice"] = 805

    diagnosticCodesMap["isGeoFenced"] = 34 // 0x22

    // remote logging
    diagnosticCodesMap["getRemoteLoggingConfig"] = 801
    // Both remote logging variants report 801, so that code alone cannot tell them apart.
    diagnosticCodesMap["getRemoteLoggingConfigWithPartnerId"] = 801

    // dictionary
    diagnosticCodesMap["getStaticDictionary"] = 802

    diagnosticCodesMap["updateAccountPin"] = 806

    diagnosticCodesMap["updateParentalControl"] = 807

     // map Guide api's to diagnostic codes:

    mapOfGuideApisToDiagnosCode(diagnosticCodesMap)
}

fun getDiagnosticCode(invocation: Invocation?): Int? {
    // A null invocation yields -1, while an invocation whose method name is not in the map yields
    // null.
    if (invocation == null){
        return -1
    }
    val invocationString = invocation.method().name
    return getDiagnosticCodes(invocationString)
}

private fun getDiagnosticCodes(invocationString: String): Int? {
    synchronized(diagnosticCodesMap) {
        // An empty map means it is not yet built; filling it inside the lock keeps concurrent
        // first calls from reading a half-filled map.
        if (diagnosticCodesMap.isEmpty()) {
            buildMapOfApiMethodToCode()
        }
        return diagnosticCodesMap.get(invocationString)
    }
}

// map from Guide apiName to diagnostic code
private fun mapOfGuideApisToDiagnosCode(diagnosticCodesMap: HashMap<String, Int>) {
    diagnosticCodesMap["switchProfile"] = 9

    diagnosticCodesMap["getListAllRecording"] = 28 // 0x1c

    diagnosticCodesMap["getRecordingUsageSummary"] = 27

    diagnosticCodesMap["getPrograms"] = 11

    diagnosticCodesMap["getCatchupDetails"] = 6

    diagnosticCodesMap["searchSuggestions"] = 808

    diagnosticCodesMap["getTileListV2"] = 16

    diagnosticCodesMap["getAlerts"] = 18

    diagnosticCodesMap["searchDetailsWithSharedGroupingV2"] = 33 // 0x21

    diagnosticCodesMap["searchDetails"] = 29

    diagnosticCodesMap["search"] = 24

    diagnosticCodesMap["getSeriesDetails"] = 12

    diagnosticCodesMap["getPopularityRecommendations"] = 17 // 0x11

    diagnosticCodesMap["getRecommendationsWithFilters"] = 809

    diagnosticCodesMap["getSharedRefDetails"] = 21 // 0x15

    diagnosticCodesMap["getNetworks"] = 23 // 0x17

    diagnosticCodesMap["getRecommendations"] = 22 // 0x16

    diagnosticCodesMap["getSeriesDetailsV2"] = 19 // 0x13

    diagnosticCodesMap["getRecents"] = 35 // 0x23

}
