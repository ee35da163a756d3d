package com.pellezo.card.model.advertisement;

import java.io.Serializable;
import java.util.List;

/**
 * The dialog advertisements (Gson from the server's JSON): the pages, the ad ids ("3,7") with how
 * often each may show ("2,5"), whether the dialog can be closed ("1") and offers "don't show
 * again" ("1").
 */
public class NewAdvertBean implements Serializable {
    private List<ListBean> list;
    private String parentIds;
    private String maxShow;
    private String cancel;
    private String noLongerPrompt;

    public List<ListBean> getList() { return list; }
    public String getParentIds() { return parentIds; }
    public String getMaxShow() { return maxShow; }
    public String getCancel() { return cancel; }
    public String getNoLongerPrompt() { return noLongerPrompt; }

    /** One page: its ad id, picture and link. */
    public static class ListBean implements Serializable {
        private String parentId;
        private String img;
        private String link;

        public String getParentId() { return parentId; }
        public String getImg() { return img; }
        public String getLink() { return link; }
    }
}
