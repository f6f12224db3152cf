/*
 * Declares one Retrofit GET on a fixed platform path that returns the operator list as a Single.
 */
package com.symerex.client.rest;

import io.reactivex.rxjava3.core.Single;

import com.symerex.client.rest.data.OperatorList;

import retrofit2.http.GET;

public interface OperatorAPI {

    String GET_OPERATOR_VIDS_LIST = "/platform/v1/vid/smalloperator";

    @GET(GET_OPERATOR_VIDS_LIST)
    Single<OperatorList> getOperatorVidList();
}
