package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators that a VID (video operator id) sign-in offers: each with its VID and display name.
 */
public class OperatorList {

    @SerializedName("operators")
    private List<Operator> operators = new ArrayList<>();

    public List<Operator> getOperators() {
        return operators;
    }

    /** One operator: its VID and the name shown for it. */
    public static class Operator {
        @SerializedName("vid")
        private String vid;

        @SerializedName("name")
        private String name;

        public String getVid() {
            return vid;
        }

        public String getName() {
            return name;
        }

        /** The name shown for the operator, under the name the sign-in screens read. */
        public String getOperatorName() {
            return name;
        }
    }
}
