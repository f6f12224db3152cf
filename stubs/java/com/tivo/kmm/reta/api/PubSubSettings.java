// Stand-in for the maker's RETA analytics SDK (com.tivo.kmm.reta), not served by Maven Central:
// where events are published (project and topic) and how the publisher is authorised.
package com.tivo.kmm.reta.api;

public final class PubSubSettings {

    public final String projectId;
    public final String topicId;
    public final AccessTokenProvider accessProvider;
    /** The publish URL, at the access provider's Pub/Sub base URL. */
    public String endpoint;

    public PubSubSettings(String projectId, String topicId, AccessTokenProvider accessProvider) {
        this.projectId = projectId;
        this.topicId = topicId;
        this.accessProvider = accessProvider;
        String base = accessProvider != null ? accessProvider.getPublishBaseUrl() : "https://pubsub.googleapis.com/";
        this.endpoint = base + "v1/projects/" + projectId + "/topics/" + topicId + ":publish";
    }
}
