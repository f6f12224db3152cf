package com.symerex.client.rest;

import A9.D_2;

import com.symerex.client.rest.data.OperatorList;

import retrofit2.http.GET;

public interface OperatorAPI {

    String GET_OPERATOR_VIDS_LIST = "/platform/v1/vid/smalloperator";

    @GET(GET_OPERATOR_VIDS_LIST)
    D_2<OperatorList> getOperatorVidList();
}
