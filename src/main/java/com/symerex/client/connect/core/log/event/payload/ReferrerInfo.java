package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;

/**
 * How the user reached a screen: the kind of place (ContentInfo.ReferrerCategoryType), the row it came
 * from (its template, query and title) and the positions of the row and the item in it.
 */
public class ReferrerInfo extends BaseEvent {

    @SerializedName("referrer_category")
    public String ReferrerCategory = "NA";

    @SerializedName("referrer_source_template_id")
    public String ReferrerSourceTemplateId = "NA";

    @SerializedName("referrer_source_query")
    public String ReferrerSourceQuery = "NA";

    @SerializedName("referrer_source_title")
    public String ReferrerSourceTitle = "NA";

    @SerializedName("referrer_row_position")
    public String ReferrerRowPosition = "NA";

    @SerializedName("referrer_source_list_item_position")
    public String ReferrerSourceListItemPosition = "NA";

    /** Takes every value of [other] (a screen's own referrer, copied into the shared one). */
    public void fillWith(ReferrerInfo other) {
        if (other == null) {
            return;
        }
        ReferrerCategory = other.ReferrerCategory;
        ReferrerSourceTemplateId = other.ReferrerSourceTemplateId;
        ReferrerSourceQuery = other.ReferrerSourceQuery;
        ReferrerSourceTitle = other.ReferrerSourceTitle;
        ReferrerRowPosition = other.ReferrerRowPosition;
        ReferrerSourceListItemPosition = other.ReferrerSourceListItemPosition;
    }
}
