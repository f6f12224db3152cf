package population;

/**
 * The PCD population that the personalised requests are made for (RelatedContentDataSource sends
 * it as pcd_population): an override set for testing the screens of one population, null (none
 * sent) until one is set.
 */
public final class PopulationProvider {

    public static final PopulationProvider instance = new PopulationProvider();

    private volatile String population;

    private PopulationProvider() {
    }

    /** The population override, null when none is set. */
    public String getPopulation() {
        return population;
    }

    public void setPopulation(String population) {
        this.population = population;
    }
}
