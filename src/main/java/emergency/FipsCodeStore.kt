package emergency

/**
 * Holds the FIPS (county) codes that emergency alerts are fetched for.
 */
interface FipsCodeStore {
    var fipsCodes: List<String>
}
