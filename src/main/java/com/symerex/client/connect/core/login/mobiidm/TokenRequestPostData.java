/*
 * Holds the fields of a token request as public mutable strings, all null until a caller sets
 * them. Callers fill in only the fields their request needs. toString renders the object's state
 * for text output.
 */
package com.symerex.client.connect.core.login.mobiidm;

public class TokenRequestPostData {
    /**
     * Field names keep their underscore form; toString reuses these exact names as its labels.
     */
    public String grant_type = null;
    public String oauth_client_id = null;
    public String oauth_client_secret = null;
    public String email = null;
    public String username = null;
    public String password = null;
    public String native_device_id = null;
    public String ext_assertion = null;
    public String ext_assertion_source = null;
    public String ext_credential = null;
    public String scope = null;
    public String refresh_token = null;
    public String ext_credential_source = null;
    public String device_id = null;
    public String device_signature = null;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TokenRequestPostData{grant_type='");
        builder.append(this.grant_type);
        builder.append("', oauth_client_id='");
        builder.append(this.oauth_client_id);
        builder.append("', oauth_client_secret='");
        builder.append(this.oauth_client_secret);
        builder.append("', email='");
        builder.append(this.email);
        builder.append("', username='");
        builder.append(this.username);
        builder.append("', password='");
        builder.append(this.password);
        builder.append("', native_device_id='");
        builder.append(this.native_device_id);
        builder.append("', ext_assertion='");
        builder.append(this.ext_assertion);
        builder.append("', ext_assertion_source='");
        builder.append(this.ext_assertion_source);
        builder.append("', ext_credential='");
        builder.append(this.ext_credential);
        builder.append("', scope='");
        builder.append(this.scope);
        builder.append("', refresh_token='");
        builder.append(this.refresh_token);
        builder.append("', ext_credential_source='");
        builder.append(this.ext_credential_source);
        builder.append("', device_id='");
        builder.append(this.device_id);
        builder.append("', device_signature='");
        builder.append(this.device_signature);
        builder.append("'}");
        return builder.toString();
    }
}
